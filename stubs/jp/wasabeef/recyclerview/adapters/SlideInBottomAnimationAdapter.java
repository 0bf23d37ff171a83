// Stand-in for recyclerview-animators' SlideInBottomAnimationAdapter: wraps an adapter and slides each new item view up from below its place.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SlideInBottomAnimationAdapter extends AnimationAdapter {

    public SlideInBottomAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        float height = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : view.getRootView().getHeight();
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", height, 0)
        };
    }
}
