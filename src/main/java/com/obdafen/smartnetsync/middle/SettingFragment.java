/*
 * Settings screen built on the license-reset fragment; it supplies the app name, company and
 * message strings before base creation and overrides two dialogs. Both dialogs rebuild
 * selectionItems from the content database with the names of enterprises whose isRegistered is 1.
 * They show a toast when none qualify, and otherwise pass only the first such name to
 * onDialogResult when OK is pressed. The release dialog sends the codes 0, 0; the PC download
 * dialog sends 6, 0 plus the trimmed id and password typed into its inflated layout.
 */
package com.obdafen.smartnetsync.middle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SchemeException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.ResetLicenseFragment;

import java.util.ArrayList;

public class SettingFragment extends ResetLicenseFragment {
    private final String logTag = SettingFragment.class.toString();

    public static SettingFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appName = getString(R.string.app_name);
        appCompany = getString(R.string.app_company);
        // appCompanyUrl is filled from the player_name string resource, and all four fields are
        // set before super.onCreate.
        appCompanyUrl = getString(R.string.player_name);
        defaultMessage = getString(R.string.pc_download_no_id_or_key);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void showReleaseDeviceDialog(FragmentTransaction ft) {
        try {
            // A null list from getAllEnterprises would throw at size() and be caught by the
            // generic handler below, so neither a dialog nor a toast appears.
            ArrayList<EnterpriseItem> enterprises = contentDb.getAllEnterprises();
            if (selectionItems != null) {
                // clear() empties the old list object itself, so any other holder of that
                // reference sees it emptied before the field is replaced with a new list.
                selectionItems.clear();
            }
            selectionItems = new ArrayList<String>();

            // 상태가 1인 Enterprise 이름 목록 만들기
            for (int i = 0; i < enterprises.size(); i++) {
                EnterpriseItem item = enterprises.get(i);
                // Only isRegistered == 1 counts; for example, enterprises A(1), B(0) and C(1) give
                // selectionItems [A, C].
                if (item.isRegistered == 1) {
                    selectionItems.add(item.enterpriseName);
                }
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_registered_device),
                        Toast.LENGTH_SHORT).show();
            } else {
                // 기기 해지 여부를 사용자에게 묻는 대화상자
                final String ERROR =  "EXCEPTION";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.dialog_title_device_release));
                builder.setMessage(getActivity().getString(R.string.dialog_message_device_release));
                builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Only the first registered name is used, so with [A, C] the
                                    // release applies to A. Exceptions thrown here are logged
                                    // rather than propagated.
                                    onDialogResult(0, 0, selectionItems.get(0));
                                } catch(Exception e){
                                    SyncLogger.logException(getActivity(),ERROR,e);
                                }
                            }
                        });
                // A null listener on Cancel just dismisses the dialog.
                builder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch(SchemeException e){
            SyncLogger.logException(getActivity(),"EXCEPTION",e);
        } catch(Exception e){
            SyncLogger.logException(getActivity(),"EXCEPTION",e);
        }
    }

    @Override
    public void showPcDownloadDialog(FragmentTransaction ft) {
        // The layout is inflated before the list is checked, so it is built even when the toast
        // path is taken; the OK handler reads from this same view.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_pc_download, null);

        try {
            ArrayList<EnterpriseItem> enterprises = contentDb.getAllEnterprises();
            // 이전 선택 목록 비우기
            if (selectionItems != null) {
                selectionItems.clear();
            }
            selectionItems = new ArrayList<String>();

            // 상태가 1인 Enterprise 이름 목록 만들기
            for (int i = 0; i < enterprises.size(); i++) {
                EnterpriseItem item = enterprises.get(i);
                if (item.isRegistered == 1) {
                    selectionItems.add(item.enterpriseName);
                }
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_pc_download_enterprise),
                        Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.dialog_title_pc_download));
                builder.setView(view);
                builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText idEdit = (EditText) view.findViewById(R.id.edit_pcdownload_id);
                                String id = "";
                                if (idEdit != null) {
                                    // A missing field or blank input gives an empty string, and
                                    // values are trimmed, so " user " becomes "user".
                                    id = idEdit.getText().toString().trim();
                                }

                                EditText pwEdit = (EditText) view.findViewById(R.id.edit_pcdownload_pw);
                                String pass = "";
                                if (pwEdit != null) {
                                    pass = pwEdit.getText().toString().trim();
                                }

                                // Unlike the release dialog, this call has no try/catch, so an
                                // exception from onDialogResult propagates out of the click
                                // handler.
                                onDialogResult(6, 0, selectionItems.get(0), id, pass);
                            }
                        });
                builder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (SchemeException e) {
            // A SchemeException and any other exception are logged the same way, and the dialog is
            // not shown if either occurs before show().
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

}
