/*
 * Shows a dialog table with one row per entry of the debug_service string array. Each row holds a
 * level Spinner with choices from debug_level and a CheckBox. The spinners and checkboxes are kept
 * in two parallel lists, where index i refers to the same row. On each resume the fragment obtains
 * DebugSetupViewModel, attaches observers to both of its LiveData fields and requests the current
 * configuration. Button clicks go through MyOnClick, where Exit reads every row and then
 * dismisses.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDebugSetup extends DialogFragment {

    public FragmentDebugSetup() {
    }

    DebugSetupViewModel mViewModel;

    /**
     * Both lists are filled in row order inside onCreateDialog, keeping their indices aligned with
     * the table rows.
     */
    List<Spinner> mSpinnerList = new ArrayList<>();
    List<CheckBox> mCheckBoxList = new ArrayList<CheckBox>();
    TextView mBtnCheck, mBtnExit;
    private boolean isAllChecked ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), R.style.DialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fragment_debug_setup, null);
        mDialog.setContentView(view);
        Window win = mDialog.getWindow();
        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        int screenhight = getResources().getDisplayMetrics().heightPixels;
        // Two thirds of the width and four fifths of the height, e.g. 1920x1080 gives 1280x864.
        win.getAttributes().width = (int) (screenwidth * 2.0f / 3);
        win.getAttributes().height = (int) (screenhight * 4.0f / 5);

        String[] servers = getResources().getStringArray(R.array.debug_service);
        TableLayout tablelayout = view.findViewById(R.id.tablelayout);
        for (int i = 0; i < servers.length; i++) {

            TableRow tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.item_debug_log_setup, null);
            TextView service = tableRow.findViewById(R.id.title);
            Spinner spinner = tableRow.findViewById(R.id.spinner);
            CheckBox selectAll = tableRow.findViewById(R.id.checkbox);

            service.setText(servers[i]);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.debug_level));
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            // Every service starts at level position 2, which needs debug_level to hold at least
            // three entries.
            spinner.setSelection(2);
            tablelayout.addView(tableRow);
            mSpinnerList.add(spinner);
            mCheckBoxList.add(selectAll);
        }

        mBtnCheck = view.findViewById(R.id.textCheck);
        mBtnExit = view.findViewById(R.id.textExit);
        mBtnCheck.setOnClickListener(new MyOnClick());
        mBtnExit.setOnClickListener(new MyOnClick());
        // Outside touches are ignored, so the dialog closes only through a button or the back key.
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

     @Override
    public void onResume(){
        super.onResume();

         // Scoped to this fragment, so later resumes get the same model instance.
         mViewModel = ViewModelProviders.of(this).get(DebugSetupViewModel.class);

         mViewModel.livedata_getDebugConfig.observe(this, result -> {
         });

         mViewModel.livedata_setDebugConfig.observe(this, result -> {
         });

         // The request runs synchronously here on the main thread, and the reply reaches the
         // observer above through livedata_getDebugConfig.
         mViewModel.getConfig();



    }

    /**
     * Walks the rows by their shared index, reading each spinner's selected position and each
     * checkbox's state.
     */
    private void getAllLevel() {

        for (int i = 0; i < mSpinnerList.size(); i++) {
            mSpinnerList.get(i).getSelectedItemPosition();
            mCheckBoxList.get(i).isChecked();
        }

    }

    public class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the Exit id has a case, so clicks on any other view do nothing here.
            switch (view.getId()) {
                case R.id.textExit:
                    getAllLevel();
                    dismiss();
                    break;
            }
        }
    }
}
