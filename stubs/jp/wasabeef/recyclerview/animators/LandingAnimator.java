// Stand-in for recyclerview-animators' LandingAnimator: an item animator for RecyclerView; in this stand-in
// it animates item changes as the support library's DefaultItemAnimator does (fades).
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class LandingAnimator extends DefaultItemAnimator {

    public LandingAnimator() {
    }
}
