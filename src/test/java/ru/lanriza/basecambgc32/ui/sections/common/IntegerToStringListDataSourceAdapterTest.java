/*
 * Checks that the integer-to-name adapter picks the name whose id equals the source's value, not
 * the name at that list position. The adapter is bound to a `TextView` through a
 * `TextViewController`. Then a later `set` on the memory source must update the text without any
 * further call.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.protocol.common.MemoryDataSource;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;

@RunWith(RobolectricTestRunner.class)
public class IntegerToStringListDataSourceAdapterTest {

    @Test
    public void showsTheNameWhoseIdIsTheValueNotThePosition() {
        Context context = RuntimeEnvironment.getApplication();
        MemoryDataSource<Integer> action = new MemoryDataSource<>(14, null, "action");
        LinearLayout root = new LinearLayout(context);
        TextView text = new TextView(context);
        // The id must match the controller's id, 3, so that `initalize` finds this view in the
        // root.
        text.setId(3);
        root.addView(text);
        new TextViewController(3, new IntegerToStringListDataSourceAdapter(action, ParamsUIFactory.getCmdList(context)))
                .initalize(new ControllerInitializeParams(root, context, null, null));
        // The value 14 is matched by id in the command list and gives the use-profile-4 name.
        assertEquals(context.getString(R.string.use_profile_4), text.getText().toString());
        // Setting the source alone updates the bound text.
        action.set(38);
        assertEquals(context.getString(R.string.menu_cmd_home_position_shortest), text.getText().toString());
    }
}
