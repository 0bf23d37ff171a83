/*
 * Empty Fragment subclass that holds only a private log tag.
 */
package com.nortazo;

import android.support.v4.app.Fragment;

public class BaseContainerFragment extends Fragment {

    private static final String LOG_TAG=BaseContainerFragment.class.getSimpleName();
}
