/*
 * Robolectric tests that start one HostActivity for each test and put a hand-built root form into
 * its body. Each test opens forms through the FrameworkManager singleton and checks the shared log
 * and which views are on screen. setUp clears the log after the root form is built, so only the
 * framework calls made in a test are checked. tearDown destroys the root form and removes the
 * activity listener, so no listener carries over into the next test.
 */
package com.quarador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The form stack and message rules of the LF framework, in a running LFActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LFFormStackTest {

    /** An activity with start-up work that also listens to LS messages. */
    public static class HostActivity extends LFActivity implements ILSTaskListener, ILSMsgListener {
        /**
         * The activity's own record of OnTask and of the LS messages it receives, kept apart from
         * the forms' shared log.
         */
        final List<String> log = new ArrayList<String>();

        @Override
        public void OnTask() {
            log.add("OnTask");
        }

        @Override
        public Object onLSMsg(int msg, Object... args) {
            // Logs "ls", the message number and the first argument, so LSMsgCall(99, "bindinfo")
            // logs ls99bindinfo. It needs at least one argument.
            log.add("ls" + msg + args[0]);
            return null;
        }
    }

    /** A form that writes every framework call into the shared log. */
    static class Form extends LFView implements ILFMsgListener, ILSMsgListener {
        final String name;
        final List<String> log;
        /**
         * Title off by default, so the form's frame holds only its content. A test sets this to
         * null to get the framework title bar.
         */
        FormParameter parameter = new FormParameter();
        /**
         * Returned for every LF message. The back-key test sets it to FALSE to keep the form open.
         */
        Object backAnswer = null;
        View view = null;

        Form(Context context, String name, List<String> log) {
            super(context);
            this.name = name;
            this.log = log;
            parameter.setShowtitle(false);
        }

        @Override
        public View getView() {
            log.add(name + ".getView");
            return view;
        }

        @Override
        public void init() {
            log.add(name + ".init");
            TextView text = new TextView(getContext());
            text.setText(name);
            view = text;
            // Listeners are registered in init, so a form hears messages only once the framework
            // has initialised it.
            addILFMsgListener(this);
            addILSMsgListener(this);
        }

        @Override
        public void refresh() {
            log.add(name + ".refresh");
        }

        @Override
        public void refreshByTime() {
        }

        @Override
        public FormParameter getFormParameter() {
            log.add(name + ".getFormParameter");
            return parameter;
        }

        @Override
        public void OnDestroy() {
            // super.OnDestroy runs first. The last test expects a destroyed form to hear no
            // further LS messages.
            super.OnDestroy();
            log.add(name + ".OnDestroy");
            view = null;
        }

        @Override
        public Object onLFMsg(int msg, Object... args) {
            log.add(name + ".lf" + msg);
            return backAnswer;
        }

        @Override
        public Object onLSMsg(int msg, Object... args) {
            log.add(name + ".ls" + msg + args[0]);
            return null;
        }
    }

    private ActivityController<HostActivity> controller;
    private HostActivity activity;
    private final List<String> log = new ArrayList<String>();
    private Form login;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any form is shown.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        // Lets the activity receive LS messages as well. This is undone in tearDown because
        // FrameworkManager is shared across tests.
        activity.addILSMsgListener(activity);
        // The root form sits in the body, as the login view does: built by hand, never shown.
        login = new Form(activity, "login", log);
        login.init();
        activity.getBodyView().addView(login.getView());
        // Removes the root form's own init and getView calls, so tests see only what they cause.
        log.clear();
    }

    @After
    public void tearDown() {
        login.OnDestroy();
        activity.removeILSMsgListener(activity);
        controller.destroy();
    }

    private Form show(String name) {
        Form form = new Form(activity, name, log);
        FrameworkManager.getInstance().showNewForm(activity, form);
        return form;
    }

    private void pressBack() {
        // Sends both down and up, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Whether the form's content is attached, and on screen. */
    private static boolean shown(Form form) {
        // isShown is false when the view or any parent is hidden or detached, which covers forms
        // stacked below the top one.
        return form.view != null && form.view.isShown();
    }

    @Test
    public void showNewFormInitsThenStacksViewThenRefreshesAndHidesWhatIsBelow() {
        Form a = show("a");
        // The framework calls init, then getFormParameter, then getView, then refresh, in that
        // order.
        assertEquals(Arrays.asList("a.init", "a.getFormParameter", "a.getView", "a.refresh"), log);
        assertTrue(shown(a));
        assertFalse(activity.getBodyView().isShown());

        Form b = new Form(activity, "b", log);
        // No FormParameter, so the framework adds its own title bar to b's frame.
        b.parameter = null;
        a.showForm(b);
        assertTrue(shown(b));
        assertFalse(shown(a));
        // No FormParameter: the framework title bar is shown above the form's content.
        ViewGroup frame = (ViewGroup) b.view.getParent();
        // b's frame holds the title bar and the content, 2 views. a turned its title off, so its
        // frame holds only the content.
        assertEquals(2, frame.getChildCount());
        assertEquals(1, ((ViewGroup) a.view.getParent()).getChildCount());
    }

    @Test
    public void closeFormClosesThisFormAnywhereInTheStackWithoutOnDestroy() {
        Form a = show("a");
        Form b = show("b");
        a.closeForm();
        // The second call finds a already gone and changes nothing. The first closed a even though
        // b is above it.
        a.closeForm();
        assertNull(a.view.getParent());
        assertTrue(shown(b));
        // The root form is not a shown form: closing it changes nothing.
        login.closeForm();
        assertTrue(shown(b));
        assertSame(activity.getBodyView(), login.view.getParent());

        b.closeForm(false);
        assertTrue(shown(login));
        // The log is passed as the failure message, so a failing run shows what was called.
        assertFalse(log.toString(), log.toString().contains("OnDestroy"));
    }

    @Test
    public void closeAllFormKeepsTheBodyAndDestroyAllFormAlsoDestroysEachForm() {
        show("a");
        Form b = show("b");
        // Every form view leaves the form container, but no form's OnDestroy is called.
        b.closeAllForm();
        assertEquals(0, activity.getFormView().getChildCount());
        assertTrue(shown(login));
        assertFalse(log.toString().contains("OnDestroy"));

        show("c");
        show("d");
        log.clear();
        FrameworkManager.getInstance().destroyAllForm();
        // Forms are destroyed from the top down, so d is destroyed before c.
        assertEquals(Arrays.asList("d.OnDestroy", "c.OnDestroy"), log);
        assertEquals(0, activity.getFormView().getChildCount());
        assertTrue(shown(login));
    }

    @Test
    public void backKeyIsMinus10ToTheTopFormWhichKeepsItOpenByAnsweringElseItCloses() {
        Form a = show("a");
        Form b = show("b");
        b.backAnswer = Boolean.FALSE;
        log.clear();
        pressBack();
        // The back key reaches only the top form, as LF message -10. The FALSE answer keeps b
        // open.
        assertEquals(Arrays.asList("b.lf-10"), log);
        assertTrue(shown(b));

        b.backAnswer = null;
        pressBack();
        // A null answer closes b and destroys it, and a below it gets no back message.
        assertTrue(log.contains("b.OnDestroy"));
        assertTrue(shown(a));
        assertFalse(log.contains("a.lf-10"));

        pressBack();
        assertTrue(shown(login));
        // Closing the last form shows the root form, and the activity stays open.
        assertFalse(activity.isFinishing());
        pressBack();
        // With no form left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lsMessageReachesEveryListenerAtOnceAndOnTaskRunsAfterCreate() {
        // OnTask is posted to the main looper, so it runs only once the looper has been run idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnTask"), activity.log);

        Form a = show("a");
        Form b = show("b");
        log.clear();
        b.LSMsgCall(99, "bindinfo");
        // A single call from b reaches every registered form, including the root form, and also
        // the activity.
        assertTrue(log.containsAll(Arrays.asList("login.ls99bindinfo", "a.ls99bindinfo", "b.ls99bindinfo")));
        assertTrue(activity.log.contains("ls99bindinfo"));

        // A destroyed form hears no more.
        a.OnDestroy();
        log.clear();
        b.LSMsgCall(98, "modifyphone");
        // a was destroyed directly, without closing its view, yet it no longer receives LS
        // messages while b still does.
        assertFalse(log.contains("a.ls98modifyphone"));
        assertTrue(log.contains("b.ls98modifyphone"));
    }
}
