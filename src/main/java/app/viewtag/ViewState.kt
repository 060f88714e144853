package app.viewtag

/** What a view keeps while it shows one item, cleared before it shows another. */
class ViewState {
    private val values = HashMap<String, Any?>()

    fun clear() = values.clear()
}
