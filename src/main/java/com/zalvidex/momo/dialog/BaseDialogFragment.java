package com.zalvidex.momo.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. Used directly it is a layout-only dialog: setLayout gives the layout,
 * the DialogListener fills it once inflated and hears the clicks of the views registered with
 * setDialogViewsOnClickListener (after which the dialog closes). Each dialog has a public
 * no-argument constructor for the fragment manager, and closes when re-created from saved state.
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    private int layoutId;
    private DialogListener dialogListener;
    private OnDismissListener onDismissListener;

    /**
     * Callers name the two events differently; the defaults hand each name on to the others, so
     * whichever pair an implementer overrides is the one that runs.
     */
    public interface DialogListener {
        /** The layout has been inflated. */
        default void onDialogViewCreated(View view) {
            // Each alias runs once, in this order, so onDialogView sees the view last. An
            // implementer that overrides onDialogViewCreated itself skips all four.
            onDialogCreated(view);
            onViewCreated(view);
            onViewsCreated(view);
            onDialogView(view);
        }

        default void onDialogCreated(View view) {
        }

        default void onViewCreated(View view) {
        }

        default void onViewsCreated(View view) {
        }

        default void onDialogView(View view) {
        }

        /** A registered view was clicked. */
        default void onDialogClick(int viewId) {
            // Runs each alias once per click, in this order. Overriding onDialogClick itself skips
            // all three.
            onDialogButton(viewId);
            onClick(viewId);
            onViewClicked(viewId);
        }

        default void onDialogButton(int viewId) {
        }

        default void onClick(int viewId) {
        }

        default void onViewClicked(int viewId) {
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setOnMyDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setOnDismiss(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Makes this dialog the click listener of each of the ids found under root.
     */
    public void setDialogViewsOnClickListener(View root, int... viewIds) {
        // A null root or id list does nothing, and ids not found under root are skipped silently.
        if (root == null || viewIds == null) {
            return;
        }
        for (int id : viewIds) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored and the dialog stays open.
        if (dialogListener != null) {
            dialogListener.onDialogClick(v.getId());
            // Dismissed only after the listener returns, so the listener can still read the
            // dialog's views.
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
        // Re-created by the fragment manager from saved state (rotation, process restore), a dialog
        // has lost the listeners and data its caller gave it, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no layout set, DialogFragment's own view is used and the listener never hears of a
        // view.
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutId, container, false);
        if (dialogListener != null) {
            dialogListener.onDialogViewCreated(view);
        }
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including the one that follows a click.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
