/*
 * Dialog fragment that only shows a fixed layout and has no logic of its own; the layout is
 * inflated without being attached to the container, so the fragment framework attaches it.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;

public class HostTalentFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_host_talent_dialog,container,false);
    }
}
