package hr.ixrebex.eontv.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import hr.ixrebex.eontv.databinding.ItemMenuCardBinding

/** Menu row card: icon above its label. */
class MenuCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val binding = ItemMenuCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        return ViewHolder(binding.root)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val card = item as MenuCard
        val binding = ItemMenuCardBinding.bind(viewHolder.view)
        binding.menuIcon.setImageResource(card.iconRes)
        binding.menuLabel.text = card.label
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) = Unit
}
