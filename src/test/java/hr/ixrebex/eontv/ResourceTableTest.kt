package hr.ixrebex.eontv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every field of the committed R classes names, in the compiled table, its own resource. */
@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    @Test fun committedIdsNameTheirResources() {
        val res = RuntimeEnvironment.getApplication().resources
        var checked = 0
        for (r in listOf(R::class.java, androidx.recyclerview.R::class.java,
            androidx.lifecycle.runtime.R::class.java, coil.base.R::class.java)) {
            for (type in r.declaredClasses) for (f in type.declaredFields) {
                if (f.type != Int::class.javaPrimitiveType || type.simpleName == "styleable") continue
                val id = f.getInt(null)
                val where = "${r.name}.${type.simpleName}.${f.name}"
                assertEquals(where, type.simpleName, res.getResourceTypeName(id))
                // Styles keep their dots (Theme.EonTv.Classic), fields turn them into underscores.
                assertEquals(where, f.name, res.getResourceEntryName(id).replace('.', '_'))
                checked++
            }
        }
        // The RecyclerView styleable lists attributes of the table, in the order its indexes use.
        val attrs = androidx.recyclerview.R.styleable.RecyclerView
        assertEquals("layoutManager", res.getResourceEntryName(attrs[androidx.recyclerview.R.styleable.RecyclerView_layoutManager]))
        assertTrue(checked > 200)
    }
}
