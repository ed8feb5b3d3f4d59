/*
 * Hosts a NewDiscussionFragment for writing a reply, with a close icon as home and a done button
 * on the right. setUpFragment adds the fragment with this activity as its listener. setUpActionBar
 * recolours the toolbar with the secondary background and white text. A global layout listener on
 * the content view reads the window and content heights, along with a 200 dp threshold, on every
 * layout pass.
 */
package com.solvaza.clarizen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.fragments.social.NewDiscussionFragment;
import com.solvaza.clarizen.helpers.UIHelper;

public class ReplyActivity extends BaseSecondStageActivity implements NewDiscussionFragment.NewDiscussionListener
{
    private ViewGroup rootLayout;

    private NewDiscussionFragment discussionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rootLayout = (ViewGroup) findViewById(android.R.id.content);
        // android.R.id.content is the activity's content frame. Its tree observer fires after each
        // layout change, such as the window resizing for a soft keyboard.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        // The done button is added after the superclass builds the menu, and the superclass's
        // result is returned unchanged.
        createRightDoneButton(R.drawable.ic_done_white);
        return result;
    }

    @Override
    protected void setUpFragment()
    {
        discussionFragment = new NewDiscussionFragment();
        discussionFragment.listener = this;
        // Uses the framework fragment manager, not the support one, and adds the fragment to
        // fragment_container.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, discussionFragment).commit();
    }

    @Override
    protected void setUpActionBar()
    {
        super.setUpActionBar();
        toolbar.setBackgroundColor(getResources().getColor(R.color.c_secondary));
        toolbar.setToolbarTextColor(R.color.c_white);
    }

    @Override
    protected int getHomeIcon()
    {
        return R.drawable.ic_close_white;
    }

    @Override
    protected void onActionDonePressed() throws Exception
    {
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        @Override
        public void onGlobalLayout()
        {
            // The gap between the root view's height and the content height grows when the window
            // shrinks. The 200 dp is converted to pixels for this device's density.
            int rootViewHeight = rootLayout.getRootView().getHeight();
            int rootLayoutHeight = rootLayout.getHeight();
            int minimumHeightDifference = UIHelper.dpToPx(200, getResources());

        }
    }


}
