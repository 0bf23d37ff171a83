// Stand-in for recyclerview-animators' ScaleInAnimationAdapter: wraps an adapter and scales each new item view up from half size.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", .5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", .5f, 1f)
        };
    }
}
