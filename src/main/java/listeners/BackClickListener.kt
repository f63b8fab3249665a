package listeners

import android.app.Activity
import android.view.View

/** A screen's back button: it does what the system back key does there. */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    /**
     * The clicked view is ignored, so one listener can serve any back button.
     */
    override fun onClick(view: View?) = activity.onBackPressed()
}
