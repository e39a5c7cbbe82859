package com.brinelor.robot.ui;

import android.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Base of the fragments added through the android.app fragment managers; the same role as
 * YLBaseV4Fragment for the support Fragment.
 */
public class YLBaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Drops the child manager so a later reattach builds a new one for the new host.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
