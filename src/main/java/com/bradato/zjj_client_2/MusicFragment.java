/*
 * An empty Fragment with no view or logic of its own.
 */
package com.bradato.zjj_client_2;

import android.support.v4.app.Fragment;

public class MusicFragment extends Fragment {
}
