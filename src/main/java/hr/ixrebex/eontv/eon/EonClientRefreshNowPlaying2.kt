package hr.ixrebex.eontv.eon
