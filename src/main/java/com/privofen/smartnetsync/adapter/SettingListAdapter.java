/*
 * Binds FunctionInfo setting rows into a reused row layout. getView compares each item's code with
 * localized strings to choose special handling. The release-device row gets a background color
 * that follows its enabled flag. The 3G/LTE and native-player switch rows read their state from
 * SettingsHelper and write it back when toggled. The company row's description is right-aligned.
 * setItems swaps the whole list; SectionedAdapter.replaceItems calls it to refresh a section.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.FunctionInfo;

import java.util.ArrayList;

/**
 * 장치 설정 리스트 어댑터 클래스
 * 
 */
public class SettingListAdapter extends BaseAdapter {

	private final String TAG = SettingListAdapter.class.toString();

	protected Context context = null;
	protected LayoutInflater inflater = null;
	protected int layoutId = -1;
	protected ArrayList<FunctionInfo> items = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param layoutId
	 * @param items
	 *            리스트 항목
	 */
	public SettingListAdapter(Context context, int layoutId, ArrayList<FunctionInfo> items) {
		this.context = context;
		this.layoutId = layoutId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public void setItems(ArrayList<FunctionInfo> item) {
		items = item;
	}

	/* 항목의 수를 넘겨준다. */
	@Override
	public int getCount() {
		return items.size();
	}

	/* 지정한 위치(position)의 항목(item) 객체를 반환한다. */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/* 지정한 위치(position)의 항목 ID를 반환한다. */
	@Override
	public long getItemId(int position) {
		// The id is the item's timestamp rather than its position, so two items with the same
		// timestamp share an id.
		return items.get(position).timestamp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FunctionInfo item = items.get(position);
		View v = null;
		try {
			v = convertView;

			if (v == null) {
				// 새로운 뷰를 생성한다.
				v = inflater.inflate(layoutId, parent, false);
			}

			// 장치 등록 해제 항목의 활성 상태에 따른 리스트 배경 색 변경
			if (items.get(position).code.equals(context.getString(R.string.device_release))) {
				if (items.get(position).enabled == true)
					v.setBackgroundColor(context.getResources().getColor(
							R.color.color_listcell_setting_release_device_enable));
				else
					v.setBackgroundColor(context.getResources().getColor(
							R.color.color_listcell_setting_release_device_disenable));
			}

			/**
			 * 스위치 버튼 표시
			 */
			if (items.get(position).functionType == FunctionInfo.FunctionType.TYPE_SWITCH_FNC) {
				CompoundButton terminalToggle = (CompoundButton) v.findViewById(R.id.list_switch_allow);
				if (terminalToggle != null) {
					terminalToggle.setTag(position);
					terminalToggle.setFocusable(false);
					// Removing the listener before setChecked below stops a listener left on a
					// recycled view, possibly bound to another setting, from firing with this
					// row's state.
					terminalToggle.setOnCheckedChangeListener(null);
				}

				// 스위치 3G/LTE 허용 설정 OnOff에 따라 데이터 값 변경
				if (items.get(position).code.equals(context.getString(R.string.network_3g_lte_allow))) {

					SettingsHelper helper = new SettingsHelper(context);
					if (helper != null) {
						// Only 0 and 1 map to a switch state; any other stored value leaves the
						// switch as the recycled view had it.
						if (helper.get3gLteUse() == 0) {
							terminalToggle.setChecked(false);

						} else if (helper.get3gLteUse() == 1) {
							terminalToggle.setChecked(true);

						}

						// Each toggle creates a fresh SettingsHelper and stores the new checked
						// state straight away.
						terminalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
								SettingsHelper helper = new SettingsHelper(context);
								if (helper != null) {

									helper.set3gLteUse(isChecked);
								}
							}
						});
					}
				}

				// 스위치 네이티브 플레이어 사용 설정 OnOff에 따라 데이터 값 변경
				if (items.get(position).code.equals(context.getString(R.string.native_player_allow))) {
					SettingsHelper helper = new SettingsHelper(context);
					if (helper != null) {

						if (helper.getNativePlayerUse() == 0) {
							terminalToggle.setChecked(false);

						} else if (helper.getNativePlayerUse() == 1) {
							terminalToggle.setChecked(true);

						}

						// Same pattern as the 3G/LTE switch, writing the native-player setting
						// instead.
						terminalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
								SettingsHelper helper = new SettingsHelper(context);
								if (helper != null) {
									helper.setNativePlayerUse(isChecked);
								}
							}
						});
					}
				}
			}

			// 리스트 타이틀 표시 item.code
			TextView name = (TextView) v.findViewById(R.id.list_text_title);
			if (name != null) {
				// Disabled items show their title and value text in the disabled state.
				name.setEnabled(items.get(position).enabled);
				name.setText(items.get(position).code);
			}

			// 리스트 값 표시 item.iconName
			TextView ipset = (TextView) v.findViewById(R.id.list_text_value);
			if (ipset != null) {
				ipset.setEnabled(items.get(position).enabled);
				ipset.setText(items.get(position).iconName);
			}

			// 리스트 정보 표시 item.actionName
			TextView descriptionInfo = (TextView) v.findViewById(R.id.list_text_description);
			if (descriptionInfo != null) {
				descriptionInfo.setText(items.get(position).actionName);
				// On first bind the layout's own gravity is saved in the tag, so rows other than
				// the company row can restore it after a recycled view was set to RIGHT.
				if (descriptionInfo.getTag() == null) {
					descriptionInfo.setTag(descriptionInfo.getGravity());
				}

				if (items.get(position).code.equals(context.getString(R.string.basic_info_app_company))) {
					descriptionInfo.setGravity(Gravity.RIGHT);
				} else {
					descriptionInfo.setGravity((Integer) descriptionInfo.getTag());
				}
			}

			// 리스트 arrow 표시 visible
			LinearLayout listrow_arrow = (LinearLayout) v.findViewById(R.id.list_area_arrow);
			if (listrow_arrow != null) {

				// INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
				// shift.
				if (items.get(position).visible == false) {
					listrow_arrow.setVisibility(View.INVISIBLE); // 리스트 arrow
													// 숨김
				} else {
					listrow_arrow.setVisibility(View.VISIBLE); // 리스트 arrow 표시
				}
			}

		} catch (Exception e) {
			// Any failure while binding is logged, and the partly bound view is still returned.
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
	}
}
