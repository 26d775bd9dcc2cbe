package com.ixnorex.fragments;

import android.support.v4.app.Fragment;

public class ComplaintProfileFragment extends Fragment {
}
