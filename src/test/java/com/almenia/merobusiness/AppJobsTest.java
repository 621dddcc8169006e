package com.almenia.merobusiness;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apistub.ApiServer;

import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, screen after screen as the app starts them, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String NO_CONNECTION = "No internet connection. Please check your connection and try again.";
    private static final String NO_TIMINGS = "Timings are not available for your selected date!";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, Paths.get("stubs"));
        GlobalVariable.url = "http://127.0.0.1:" + server.port() + "/api/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Job 1
    @Test
    public void splashStoresTheIssuedKeyInTheAppFontAndOpensHomeAfterThreeSeconds() {
        PausedExecutorService slowNetwork = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(slowNetwork);
        Splasescreen splash = Robolectric.buildActivity(Splasescreen.class).setup().get();
        TextView line = splash.findViewById(R.id.txt_splaseline1);
        assertEquals("RobotoSlab-Regular.ttf", shadowOf(line.getTypeface()).getFontDescription().getFamilyName());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        slowNetwork.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        HomeScreen home = next(splash, HomeScreen.class);
        assertTrue(splash.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("key"));
        assertTrue(splash.isFinishing());
        await(() -> home.g_catdata.getAdapter() != null);
    }

    // Job 2
    @Test
    public void homeListsCategoriesAndATapOpensThatCategory() {
        HomeScreen home = home();
        assertEquals(3, home.g_catdata.getAdapter().getCount());
        View cell = home.g_catdata.getAdapter().getView(0, null, home.g_catdata);
        assertEquals("Salons", text(cell, R.id.txt_homecatdesc));

        cell.findViewById(R.id.l_allcat).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryList.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("cat_id"));
        assertEquals("Salons", intent.getStringExtra("cat_name"));
    }

    // Job 3
    @Test
    public void categoryListShowsItsSites() {
        CategoryList list = categoryList(0);
        assertEquals("Salons", ((TextView) list.findViewById(R.id.txt_header_name)).getText().toString());
        assertEquals(3, list.l_catlist.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Lakeside Style Studio", text(row, R.id.txt_catsitename));
        assertEquals("Tel : 061-460101", text(row, R.id.txt_catname));
        assertEquals("Address : 12 Lakeside Road, Pokhara", text(row, R.id.txt_catworktype));
        assertEquals("101", text(row, R.id.txt_catwork));
    }

    // Job 4
    @Test
    public void areaSearchNarrowsTheList() {
        CategoryList list = search(categoryList(0), "kathmandu");
        assertEquals(1, list.l_catlist.getAdapter().getCount());
        assertEquals("Thamel Hair Lounge", text(row(list, 0), R.id.txt_catsitename));
    }

    // Job 5
    @Test
    public void siteProfileShowsTheSiteAndBackClosesIt() {
        CategoryList list = categoryList(0);
        row(list, 0).findViewById(R.id.btn_catsiteprofile).performClick();
        SiteProfile profile = next(list, SiteProfile.class);
        await(() -> profile.txt_sitenamevalue.getText().length() > 0);
        assertEquals("Lakeside Style Studio", profile.txt_sitenamevalue.getText().toString());
        assertEquals("12 Lakeside Road, Pokhara", profile.txt_siteaddressvalue.getText().toString());
        assertEquals("Pokhara", profile.txt_sitecityvalue.getText().toString());
        assertEquals("33700", profile.txt_sitezipvalue.getText().toString());
        assertEquals("Gandaki", profile.txt_sitestatevalue.getText().toString());
        assertEquals("061-460101", profile.txt_siteareavalue.getText().toString());
        assertEquals("Ram Thapa", profile.txt_sitecpvalue.getText().toString());
        assertEquals("Haircuts, colouring and bridal make-up.", profile.txt_sitebrifdescvalue.getText().toString());

        profile.findViewById(R.id.l_headerback).performClick();
        assertTrue(profile.isFinishing());
    }

    // Job 6
    @Test
    public void bookingScreenListsTodaysSlotsAndAPickedDateReloadsThem() {
        CategoryList list = categoryList(0);
        AppoitmentBook book = bookingScreen(list, 0);
        assertEquals(List.of("10:00 - 11:00", "11:00 - 12:00", "14:00 - 15:00"), slots(book));
        radios(book).get(0).performClick();

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        AppoitmentBook reloaded = pickDate(book, tomorrow);
        assertEquals(tomorrow.getDayOfMonth() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getYear()
                + " Available Timings", book.txt_appat.getText().toString());
        assertEquals(3, slots(reloaded).size());
        book.ed_appname.setText("Asha");
        book.ed_appcontact.setText("9841000000");
        book.btn_appointmentbooknow.performClick();
        assertEquals("Please Select Timing For Continue...", ShadowToast.getTextOfLatestToast());
    }

    // Job 7
    @Test
    public void aValidBookingIsConfirmedAndItsSlotIsGone() {
        CategoryList list = categoryList(0);
        AppoitmentBook book = bookingScreen(list, 0);
        Dialog confirmation = book(book, "Asha", "9841000000", 0);
        assertTrue(dialogText(confirmation).contains("is booked"));

        confirmation.findViewById(R.id.btn_dialogok).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        assertTrue(book.isFinishing());
        AppoitmentBook again = bookingScreen(list, 0);
        assertEquals(List.of("11:00 - 12:00", "14:00 - 15:00"), slots(again));

        server.stop();
        book(again, "Bina", "9841000001", 0);
        assertEquals("Appointment Not Booked, Please Try Again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineEachScreenShowsTheNoConnectionDialogAndSplashStartsNothing() {
        HomeScreen home = home();
        View cell = home.g_catdata.getAdapter().getView(0, null, home.g_catdata);
        CategoryList list = categoryList(0);
        goOffline();

        Splasescreen splash = Robolectric.buildActivity(Splasescreen.class).setup().get();
        assertNoConnectionDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        cell.findViewById(R.id.l_allcat).performClick();
        assertNoConnectionDialog();
        assertNull(shadowOf(home).getNextStartedActivity());
        row(list, 0).findViewById(R.id.btn_catbookappointment).performClick();
        assertNoConnectionDialog();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void emptyOrUnmatchedSearchesAndEmptyCategoriesShowNotFound() {
        CategoryList list = categoryList(0);
        list.findViewById(R.id.l_serach).performClick();
        assertEquals("Please Enter Area Name First..!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.l_catlist.getAdapter().getCount());

        search(list, "biratnagar");
        assertEquals(View.VISIBLE, list.txt_catresultnotfound.getVisibility());
        assertEquals(View.GONE, list.l_catlist.getVisibility());

        CategoryList tutors = categoryList(2);
        await(() -> tutors.txt_catresultnotfound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tutors.l_catlist.getVisibility());
    }

    @Test
    public void bookingChecksNameContactAndSlotBeforeCalling() {
        AppoitmentBook book = bookingScreen(categoryList(0), 0);
        Dialog before = ShadowDialog.getLatestDialog();
        String[][] cases = {
            {"As", "9841000000", "Please Enter Valid Name"},
            {"Asha", "984100000", "Please Enter Valid Mobile Number"},
            {"Asha", "9841000000", "Please Select Timing For Continue..."},
        };
        for (String[] c : cases) {
            book.ed_appname.setText(c[0]);
            book.ed_appcontact.setText(c[1]);
            book.btn_appointmentbooknow.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        assertEquals(3, slots(bookingScreen(categoryList(0), 0)).size());
    }

    @Test
    public void aTakenSlotIsRefusedAndOkOfflineRestartsTheApp() {
        CategoryList list = categoryList(0);
        AppoitmentBook first = bookingScreen(list, 0);
        AppoitmentBook second = bookingScreen(list, 0);
        book(first, "Asha", "9841000000", 1);
        Dialog refused = book(second, "Bina", "9841000001", 1);
        assertEquals("Sorry, 11:00 - 12:00 is already booked. Please choose another time.",
                dialogText(refused));

        goOffline();
        refused.findViewById(R.id.btn_dialogok).performClick();
        assertEquals(Splasescreen.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aDateWithoutSlotsShowsTheNoTimingsMessage() {
        // Sita Rai's sites take no bookings on Sundays.
        AppoitmentBook book = bookingScreen(categoryList(0), 1);
        pickDate(book, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)));
        assertEquals(NO_TIMINGS, ((TextView) book.l_datetime.getChildAt(0)).getText().toString());
    }

    // ---- the app's own flow, screen by screen

    private HomeScreen home() {
        Splasescreen splash = Robolectric.buildActivity(Splasescreen.class).setup().get();
        HomeScreen home = next(splash, HomeScreen.class);
        await(() -> home.g_catdata.getAdapter() != null);
        return home;
    }

    private CategoryList categoryList(int category) {
        HomeScreen home = home();
        home.g_catdata.getAdapter().getView(category, null, home.g_catdata).findViewById(R.id.l_allcat).performClick();
        CategoryList list = next(home, CategoryList.class);
        await(() -> list.l_catlist.getAdapter() != null || list.txt_catresultnotfound.getVisibility() == View.VISIBLE);
        return list;
    }

    private CategoryList search(CategoryList list, String area) {
        Object before = list.l_catlist.getAdapter();
        list.ed_categorysearch.setText(area);
        list.findViewById(R.id.l_serach).performClick();
        await(() -> list.l_catlist.getAdapter() != before || list.txt_catresultnotfound.getVisibility() == View.VISIBLE);
        return list;
    }

    private AppoitmentBook bookingScreen(CategoryList list, int row) {
        row(list, row).findViewById(R.id.btn_catbookappointment).performClick();
        AppoitmentBook book = next(list, AppoitmentBook.class);
        await(() -> book.l_datetime.getChildCount() > 0 && !(book.l_datetime.getChildAt(0) instanceof RadioButton));
        return book;
    }

    private AppoitmentBook pickDate(AppoitmentBook book, LocalDate date) {
        book.findViewById(R.id.txt_dateview).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        View before = book.l_datetime.getChildAt(0);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        await(() -> book.l_datetime.getChildCount() > 0 && book.l_datetime.getChildAt(0) != before);
        return book;
    }

    private Dialog book(AppoitmentBook book, String name, String contact, int slot) {
        book.ed_appname.setText(name);
        book.ed_appcontact.setText(contact);
        radios(book).get(slot).performClick();
        book.btn_appointmentbooknow.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static List<RadioButton> radios(AppoitmentBook book) {
        List<RadioButton> radios = new ArrayList<>();
        View child = book.l_datetime.getChildAt(0);
        if (child instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof RadioButton) radios.add((RadioButton) group.getChildAt(i));
            }
        }
        return radios;
    }

    private static List<String> slots(AppoitmentBook book) {
        List<String> labels = new ArrayList<>();
        for (RadioButton radio : radios(book)) labels.add(radio.getText().toString());
        return labels;
    }

    private static View row(CategoryList list, int position) {
        return list.l_catlist.getAdapter().getView(position, null, list.l_catlist);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_dialogtext)).getText().toString();
    }

    private static void assertNoConnectionDialog() {
        assertEquals(NO_CONNECTION, dialogText(ShadowDialog.getLatestDialog()));
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
