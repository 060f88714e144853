package app.viewtag

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import com.test.demo2.R

/**
 * State and flag live under separate tag keys, so setting one never overwrites the other.
 */
private val stateTagKey = R.id.view_tag_view_state
private val flagTagKey = R.id.view_tag_view_flag

/** Clears the state attached to this view and to every view below it. */
fun View.clearViewStates() {
    // allViews includes this view itself; a view without state first gets an empty one stored,
    // then cleared.
    allViews.forEach { v -> v.getViewState().clear() }
}

/** Clears the state attached to each direct child of this group. */
fun ViewGroup.clearChildStates() {
    children.forEach { v -> v.getViewState().clear() }
}

/** Returns the state stored in this view's tag, creating and storing a new one if absent. */
private fun View.getViewState(): ViewState =
    getTag(stateTagKey) as ViewState? ?: ViewState().also { setTag(stateTagKey, it) }

fun View.setFlag(value: Boolean) {
    setTag(flagTagKey, value)
}
