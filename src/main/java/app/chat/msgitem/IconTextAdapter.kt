/*
 * Shows a list of (drawable resource id, label) pairs as icon and text rows and reports taps by
 * row position. A null list counts as zero items. setCompact changes how labels are laid out for
 * rows bound after the call. Taps go to the listener given to setClickListener.
 */
package app.chat.msgitem

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.IdRes
import utils.DensityUtils
import res.LayoutRes

class IconTextAdapter(
    private val context: Context,
    private val items: List<Pair<Int, String>>?,
) : RecyclerView.Adapter<IconTextAdapter.ItemHolder>() {

    /**
     * When true, labels wrap their content and get 8dp of padding on the left and right.
     */
    private var compact = false

    fun setCompact(compact: Boolean) {
        this.compact = compact
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

    private var clickListener: OnItemClickListener? = null

    /**
     * Must be set before any row is tapped, since the row click calls it through a non-null
     * assertion.
     */
    fun setClickListener(clickListener: OnItemClickListener?) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // items is non-null here whenever rows exist, because getItemCount returns 0 for a null
        // list.
        val item = items!![position]
        val resId = item.first
        val text = item.second
        if (compact) {
            val lp = holder.text.layoutParams
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.text.layoutParams = lp
            val padding = DensityUtils.dp(8f)
            holder.text.setPadding(padding, 0, padding, 0)
        }
        holder.icon.setImageResource(resId)
        holder.text.text = text
        // The handler reports the position the row had when it was bound.
        holder.container.setOnClickListener {
            clickListener!!.onClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.item_icon_text, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The ids must exist in item_icon_text, or the lookups fail when the holder is created.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: android.widget.ImageView = itemView.findViewById(IdRes.iconIv)
        val text: TextView = itemView.findViewById(IdRes.nameTv)
        val container: android.widget.LinearLayout = itemView.findViewById(IdRes.itemLayout)
    }
}
