/*
 * A tab-change listener that plays the platform fade-in on the newly current tab view. It reads
 * Main.tweenAnimations on every change, so turning the setting off takes effect at the next
 * switch.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

/**
 * Fades in the newly shown tab while Main.tweenAnimations is on.
 */
public class TabAnimator implements TabHost.OnTabChangeListener {
    private final Context context;
    private final TabHost tabHost;

    public TabAnimator(Context context, TabHost tabHost) {
        this.context = context;
        this.tabHost = tabHost;
    }

    @Override
    public void onTabChanged(String tabId) {
        // getCurrentView can be null, and then no animation is started.
        if (Main.tweenAnimations && tabHost.getCurrentView() != null) {
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    }
}
