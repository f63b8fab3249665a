package listeners

import android.animation.ValueAnimator
import ru.torbetor.mobtk.paymenttk.PopUpWindow

/** Paints the popup's backdrop with each colour of its fade. */
class ColorAnimationUpdater(private val popUp: PopUpWindow) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The animator must run over Int colour values, or this cast throws ClassCastException.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) =
        popUp.binding.root.setBackgroundColor(animator.animatedValue as Int)
}
