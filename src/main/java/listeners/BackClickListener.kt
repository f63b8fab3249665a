package listeners

import android.app.Activity
import android.view.View

/** A screen's back button: it does what the system back key does there. [kind] tells the buttons apart. */
class BackClickListener(private val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) = activity.onBackPressed()
}
