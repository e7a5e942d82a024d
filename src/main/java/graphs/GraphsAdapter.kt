/*
 * Serves a fixed array of prebuilt views to a ViewPager. Each view is its own page object, so
 * isViewFromObject compares by identity.
 */
package graphs

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** The graph pager's pages: one view each, kept for the pager's whole life. */
class GraphsAdapter : PagerAdapter() {
    private var graphViews: Array<View> = emptyArray()

    fun setGraphViews(views: Array<View>) {
        graphViews = views
        notifyDataSetChanged()
    }

    /**
     * getOrNull returns null for a position outside the array instead of throwing.
     */
    fun getGraphView(position: Int): View? = graphViews.getOrNull(position)

    override fun getCount() = graphViews.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        graphViews[position].also { if (it.parent == null) container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
