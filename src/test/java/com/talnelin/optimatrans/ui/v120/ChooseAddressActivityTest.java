/*
 * Feeds the address chooser a hand-built site list and checks which row shows the check icon and
 * what the screen hands back. open builds the own, parent and centre groups and passes the stored
 * choice as group and child indices together with "from" and "isSwitch". checked renders a child
 * row through the adapter and compares its icon resource, so the selection is read without
 * scrolling or layout. The result is the chosen group and child joined as "group;child", with a
 * result code that differs between origin and destination.
 */
package com.talnelin.optimatrans.ui.v120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.TestSupport;
import com.talnelin.optimatrans.bean.DefaultAddressResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Choosing the origin or destination of a new waybill among the own, parent and centre sites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChooseAddressActivityTest {

    /**
     * Only the address field is set; every other field of each entry keeps its default value.
     */
    private static List<DefaultAddressResponse.AddressEntity> sites(String... addresses) {
        List<DefaultAddressResponse.AddressEntity> list = new ArrayList<>();
        for (String a : addresses) {
            DefaultAddressResponse.AddressEntity e = new DefaultAddressResponse.AddressEntity();
            e.address = a;
            list.add(e);
        }
        return list;
    }

    /**
     * Two own-site addresses are given, so children 0 and 1 of the own group both exist for the
     * tests.
     */
    private static ChooseAddressActivity open(String from, int group, int child, int isSwitch) {
        return open(from, group, child, isSwitch, sites("深圳市南山区科技园南区1号", "深圳市南山区蛇口工业八路2号"));
    }

    private static ChooseAddressActivity open(String from, int group, int child, int isSwitch,
                                              List<DefaultAddressResponse.AddressEntity> own) {
        // Parent and centre get one address each, so their groups have just child 0.
        DefaultAddressResponse.Data data = new DefaultAddressResponse.Data();
        data.org_name = "深圳南山营业部";
        data.org_location = own;
        data.parent_org_name = "深圳转运中心";
        data.parent_org_location = sites("广东省深圳市宝安区福永街道凤凰路18号");
        data.center_org_name = "广州转运中心";
        data.center_org_location = sites("广东省广州市白云区太和镇龙归路88号");
        Intent intent = new Intent().putExtra("from", from).putExtra("groupIndex", group).putExtra("childIndex", child)
                .putExtra("isSwitch", isSwitch).putExtra("data", data);
        return Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
    }

    private static boolean checked(ExpandableListView list, int group, int child) {
        // A null convertView makes the adapter inflate a new row, so the icon reflects the
        // adapter's current selection, not a recycled on-screen view.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.iv_child)).getDrawable()).getCreatedFromResId()
                == R.mipmap.ic_cb_choose_address_check;
    }

    @Test
    public void theChosenOriginOrDestinationIsHandedBack() throws Exception {
        ChooseAddressActivity screen = open("start", 1, 0, 0);
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        assertEquals("始发地", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(1));
        assertTrue(checked(list, 1, 0));
        TestSupport.shot(screen, "choose-address");

        list.expandGroup(0);
        // Group 0 is expanded first so that its child 1 has a flat position; the click then goes
        // through the list's own item-click path with that position and id 1, as a tap would.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list), flat, 1);
        assertTrue(checked(list, 0, 1));
        assertEquals(false, checked(list, 1, 0));
        screen.findViewById(R.id.tv_sure).performClick();
        // Worked example: the origin chosen at group 0 child 1 yields code 111 and "0;1"; the
        // destination case below yields 121 with the same string.
        assertEquals(111, shadowOf(screen).getResultCode());
        assertEquals("0;1", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertTrue(screen.isFinishing());

        // a destination at the own site only lists its addresses
        screen = open("end", 0, 1, 1);
        list = screen.findViewById(R.id.expandableList);
        assertEquals("目的地", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // With "end" and isSwitch 1 the adapter holds a single group, and the stored child 1 of
        // group 0 comes up checked.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(checked(list, 0, 1));
        screen.findViewById(R.id.tv_sure).performClick();
        assertEquals(121, shadowOf(screen).getResultCode());
        assertEquals("0;1", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withNoOwnSiteAddressTheStoredOriginStaysChecked() throws Exception {
        // the parent site is shown first and was handed back as "0;0"
        ChooseAddressActivity screen = open("start", 0, 0, 0, sites());
        ExpandableListView list = screen.findViewById(R.id.expandableList);
        // The empty own list removes its group, so only two remain and the stored indices are read
        // against the shifted groups; the centre's single address stays unchecked.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(checked(list, 0, 0));
        assertEquals(false, checked(list, 1, 0));
    }
}
