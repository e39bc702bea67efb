/*
 * Lets the user name a new group and pick one of four device types from a grid, then hands the
 * name and the chosen type code to SelectEqActivity. Picks are kept as adapter positions in the
 * static positionSet. The adapter's click callback toggles the set through addOrRemove, and
 * onClick reads it when Next is tapped. The set is cleared when the screen finishes, so a later
 * visit starts with nothing picked.
 */
package com.dorreren.creat.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.dorreren.creat.home.R;
import com.dorreren.creat.home.adapter.AddGroupAdapter;
import com.dorreren.creat.home.base.BaseActivity;
import com.dorreren.creat.home.bean.EquipmentListBean;
import com.dorreren.creat.home.bean.GroupBean;
import com.dorreren.creat.home.utils.Logger;
import com.dorreren.creat.home.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
    public List<EquipmentListBean.DataBean> mDataList = new ArrayList<>();
    private RelativeLayout backBtn;
    private TextView tvNext;
    private EditText etGroupName;
    private List<GroupBean> eqTypeList = new ArrayList<>();
    /**
     * Static, so it outlives any one instance of this screen; that is why it is cleared explicitly
     * on Next and again in onDestroy.
     */
    public static Set<Integer> positionSet = new HashSet<>();
    private AddGroupAdapter adapter;
    /**
     * Starts false and is set back to false whenever addOrRemove leaves the set empty.
     */
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        this.backBtn = findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(this);
        tvNext = findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        etGroupName = findViewById(R.id.et_group_name);
        etGroupName.requestFocus();
        //初始化分组数据
        initEqTypes();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Two spans laid out vertically, so the four types fill the grid two per row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AddGroupAdapter(eqTypeList);
        recyclerView.setAdapter(adapter);
        //点击事件回调
        adapter.setOnItemClickListener(new AddGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selectMode is false, tapping an unselected type first clears the set, so
                // only one type is picked at a time, and tapping the picked type again removes it.
                // Example: with {1} picked, tapping 3 gives {3}, and tapping 3 again gives {}.
                if (selectMode) {
                    addOrRemove(position);
                } else {
                    if (!positionSet.contains(position)) {
                        positionSet.clear();
                    }
                    addOrRemove(position);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving by either back button also ends the selection.
        if (isFinishing()) {
            positionSet.clear();
        }
        super.onDestroy();
    }

    /**
     * Toggles the position and then redraws the whole grid in either case, so every cell is
     * rebound against the new set. An empty set also drops selectMode.
     */
    private void addOrRemove( int position) {
        if (positionSet.contains(position)) {
            positionSet.remove(position);
        } else {
            positionSet.add(position);
        }
        if (positionSet.size() == 0) {
            adapter.notifyDataSetChanged();
            selectMode = false;
        } else {
            adapter.notifyDataSetChanged();
        }
        Logger.d("wiww-positionSet:", JSON.toJSONString(positionSet));
    }

    //当前分组数据
    private void initEqTypes(){
        // List index equals grid position, so these lines fix the code each cell sends: position 0
        // sends "0", 1 sends "2", 2 sends "4" and 3 sends "3".
        eqTypeList.add(new GroupBean(getString(R.string.heating), "0"));
        eqTypeList.add(new GroupBean(getString(R.string.tv_tab_heating1), "2"));
        eqTypeList.add(new GroupBean(getString(R.string.tv_tab_air0), "4"));
        eqTypeList.add(new GroupBean(getString(R.string.tv_tab_air1), "3"));
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.activity_back_btn) {
            finish();
        } else if (v_id == R.id.tv_next) {
            // The name is trimmed before the check, so a name of only spaces counts as empty. A
            // picked type is required only after the name passes.
            if (etGroupName.getText().toString().trim().equals("")) {
                ToastUtils.showToast(getString(R.string.hint_input_group_name));
            } else if (positionSet.iterator().hasNext()) {
                Intent intent = new Intent(this, SelectEqActivity.class);
                intent.putExtra("selectedGroupId", "-1");
                intent.putExtra("name", etGroupName.getText().toString().trim());
                // Takes the first element of the set. In the single-pick flow the set holds at
                // most one position, so this is the type code of the chosen cell.
                intent.putExtra("type", eqTypeList.get(positionSet.iterator().next()).getType());
                startActivity(intent);
                // Cleared before finish so the shared set is empty for the next screen and the
                // next visit.
                positionSet.clear();
                finish();
            } else {
                ToastUtils.showToast(getString(R.string.hint_select_eq));
            }

        }
    }
}
