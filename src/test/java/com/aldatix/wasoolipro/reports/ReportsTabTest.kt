/*
 * Drives the Reports tab of the main screen against a store seeded with three loans and three
 * borrowers dated around January 2024. Setup writes the data through the repository's collection
 * references, builds MainActivity, switches to the tab and keeps its root view, which every helper
 * reads. Each test picks a range through the Material date range picker, taps a report button and
 * inspects the Intent the tab starts: its target class, its currency and range extras, and the
 * parcelable rows it carries. The first test also renders the due report and checks its PDF text.
 */
package com.aldatix.wasoolipro.reports

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.TestApp
import com.aldatix.wasoolipro.borrowerpicker.ReportsFragment
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.data.models.EmiDetails
import com.aldatix.wasoolipro.data.models.LoanDetails
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.remote.FirestoreRepository
import com.aldatix.wasoolipro.reports.ReportSteps.app
import com.aldatix.wasoolipro.reports.ReportSteps.borrower
import com.aldatix.wasoolipro.reports.ReportSteps.emi
import com.aldatix.wasoolipro.reports.ReportSteps.loan
import com.aldatix.wasoolipro.reports.ReportSteps.today
import com.aldatix.wasoolipro.ui.main.MainActivity
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import com.google.android.material.R as MaterialR

/** The Reports tab in the main screen, with loans, borrowers and transactions in the store. */
@RunWith(RobolectricTestRunner::class)
class ReportsTabTest {
    /**
     * Set in openReportsTab. tab is the ReportsFragment's root view, so helpers find fields and
     * buttons through it, while pickers and started Intents are looked up through main.
     */
    private lateinit var main: MainActivity
    private lateinit var tab: View

    @Before
    fun openReportsTab() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.aldatix.wasoolipro.com.squareup.picasso")
        TestApp.signInWithProfile()
        val store = FirestoreRepository()
        // Three days after the run date, in the stored dd-MMM-yyyy form. This keeps L3's second
        // EMI in the future on any run, so it stays out of the overdue rows while L1's 10-Feb-2024
        // EMI, already past, is in them.
        val soon = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault()))
        // Every transaction is for 100.0, so only its date and type decide which report rows it
        // lands in.
        fun trans(date: String, type: String) = TransactionDetails(transDt = date, transType = type, transAmt = 100.0)
        // L1 has an unpaid EMI inside January, one in February and a paid one. L2 carries
        // "BadDebt" and was given in December 2023. L3 was given on 31 January, the range's last
        // day, so it shows that the end date is inclusive.
        for (loan in listOf(
            loan("L1", "01-Jan-2024", emis = arrayListOf(emi(1, "01-Jan-2024"), emi(2, "10-Feb-2024"), emi(3, "20-Jan-2024", paid = true)))
                .apply { transList = arrayListOf(trans("01-Jan-2024", "Loan"), trans("20-Jan-2024", "Recovery")) },
            loan("L2", "01-Dec-2023", "Amit Shah", "BadDebt", emis = arrayListOf(emi(1, "15-Jan-2024", loan = "L2")))
                .apply { transList = arrayListOf(trans("01-Dec-2023", "Loan"), trans("01-Feb-2024", "Recovery")) },
            loan("L3", "31-Jan-2024", "Bina Das", emis = arrayListOf(emi(1, "31-Jan-2024", loan = "L3"), emi(2, soon, loan = "L3")))
                .apply { transList = arrayListOf(trans("31-Jan-2024", "Loan")) })) {
            store.loansRef.document(loan.loanId!!).set(loan)
        }
        // Times are dd/MM/yyyy HH:mm:ss: B1 joined 5 January, B2 1 February and B3 at 23:00 on 31
        // January. B3 is only selected if the range end covers the whole last day.
        for (br in listOf(borrower("B1", "Ravi Kumar", "05/01/2024 10:00:00"), borrower("B2", "Amit Shah", "01/02/2024 10:00:00"),
                borrower("B3", "Bina Das", "31/01/2024 23:00:00"))) {
            store.borrowersRef.document(br.borrowerID!!).set(br)
        }
        // Sits between the writes and building the activity, so the writes' pending work has run
        // before the activity starts.
        TestApp.idle()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicks the bottom navigation's child at index 4. The next line throws
        // NoSuchElementException unless that brings up a ReportsFragment.
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(4).performClick()
        TestApp.idle()
        tab = main.supportFragmentManager.fragments.first { it is ReportsFragment }.requireView()
    }

    /**
     * Text of the edit text inside the TextInputLayout with this id; the !! fails the test if the
     * layout has no edit text.
     */
    private fun field(id: Int) = tab.findViewById<TextInputLayout>(id).editText!!.text.toString()

    /** Picks the range in the date range picker's text entry, as m/d/yyyy. */
    private fun pickRange(start: String, end: String) {
        tab.findViewById<View>(R.id.btn_date_range).performClick()
        TestApp.idle()
        val picker = main.supportFragmentManager.fragments.first { it is MaterialDatePicker<*> }.requireView()
        // Switches the picker from its calendar to text entry, whose start and end fields take the
        // typed dates.
        picker.findViewById<View>(MaterialR.id.mtrl_picker_header_toggle).performClick()
        TestApp.idle()
        picker.findViewById<TextInputLayout>(MaterialR.id.mtrl_picker_text_input_range_start).editText!!.setText(start)
        picker.findViewById<TextInputLayout>(MaterialR.id.mtrl_picker_text_input_range_end).editText!!.setText(end)
        // Confirming writes the range back into the tab's start and end fields in dd-MMM-yyyy
        // form, as the first test checks.
        picker.findViewById<View>(MaterialR.id.confirm_button).performClick()
        TestApp.idle()
    }

    /**
     * Taps a report button and pops the next Intent the activity started, or null if none. Because
     * it is consumed, each call sees only the Intent from its own tap.
     */
    private fun open(button: Int): Intent? {
        tab.findViewById<View>(button).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun reportsTabAsksForStorageThenStartsTheReportForThePickedRange() {
        // Before any pick, both ends of the range default to today.
        assertEquals(today, field(R.id.report_start_dt))
        assertEquals(today, field(R.id.report_end_dt))
        assertNull(open(R.id.btn_due_report)!!.component) // the system's permission request only
        // The refused tap asked only for WRITE_EXTERNAL_STORAGE, with request code 101, and
        // created no report folder yet.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertEquals(101, request.requestCode)
        val reportDir = File(app.getExternalFilesDir(null), app.getString(R.string.report_dir))
        assertFalse(reportDir.exists())

        // Granting the permission on the shadow application lets the next tap go past the request
        // and start the report.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickRange("1/1/2024", "1/31/2024")
        assertEquals("01-Jan-2024", field(R.id.report_start_dt))
        assertEquals("31-Jan-2024", field(R.id.report_end_dt))
        val due = open(R.id.btn_due_report)!!
        // With the permission held, the tap creates the report folder under the app's external
        // files directory and starts DueTodayReport.
        assertTrue(reportDir.isDirectory)
        assertEquals(DueTodayReport::class.java.name, due.component!!.className)
        // cCode is the lender's currency symbol; SDT and EDT are the picked range in display form.
        assertEquals(listOf("₹", "01-Jan-2024", "31-Jan-2024"), listOf("cCode", "SDT", "EDT").map { due.getStringExtra(it) })
        // ReportSteps.run builds the report from this Intent and returns its PDF, whose text is
        // matched below.
        val pdf = ReportSteps.run(due)
        assertTrue(pdf.text.contains("Start Date: 01-Jan-2024 End Date: 31-Jan-2024"))
        // Two EMIs are due in January: L1's first and L3's first. L2's EMI on 15 January is left
        // out, as the second test also shows.
        assertTrue(pdf.text.contains("Due EMI List (2)\n"))
        assertTrue(pdf.text.contains("31-Jan-2024 Bina L3 1 500.0 9876543210"))
    }

    @Test
    fun eachReportGetsTheRowsItsRangeSelects() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickRange("1/1/2024", "1/31/2024")
        // Taps a report button and checks the Intent's target, its currency, and whether it
        // carries both range extras. It then reduces the DATA rows to strings: a borrower or loan
        // id, loanId#emiId with the borrower's name for an EMI, or type and date for a
        // transaction.
        fun rows(button: Int, report: Class<*>, ranged: Boolean = true): List<String> {
            val intent = open(button)!!
            assertEquals(report.name, intent.component!!.className)
            assertEquals("₹", intent.getStringExtra("cCode"))
            assertEquals(ranged, intent.hasExtra("SDT") && intent.hasExtra("EDT"))
            return intent.getParcelableArrayListExtra<android.os.Parcelable>("DATA")!!.map {
                when (it) {
                    is BorrowerDetails -> it.borrowerID!!
                    is LoanDetails -> it.loanId!!
                    is EmiDetails -> "${it.loanId}#${it.emiId} ${it.borrowerName}"
                    else -> (it as TransactionDetails).let { t -> "${t.transType} ${t.transDt}" }
                }
            }
        }
        // B2 joined on 1 February, after the range.
        assertEquals(listOf("B1", "B3"), rows(R.id.btn_borrower_summary, BorrowerSummaryReport::class.java).sorted())
        assertEquals(listOf("L1", "L3"), rows(R.id.btn_loan_summary, LoanSummaryReport::class.java).sorted())
        // L2's transactions, dated 1 December and 1 February, fall outside the range; the three
        // from L1 and L3 fall inside.
        assertEquals(listOf("Loan 01-Jan-2024", "Loan 31-Jan-2024", "Recovery 20-Jan-2024"),
            rows(R.id.btn_trans_summary, TransSummaryReport::class.java).sorted())
        // L1#2 is due in February, L1#3 is paid and L2's EMI belongs to the bad-debt loan, so only
        // these two fall in range.
        val dueInRange = listOf("L1#1 Ravi Kumar", "L3#1 Bina Das")
        assertEquals(dueInRange, rows(R.id.btn_due_report, DueTodayReport::class.java).sorted())
        assertEquals(dueInRange, rows(R.id.btn_interest_projection, InterestProjectionReport::class.java).sorted())
        // Overdue carries no range extras. It lists every past unpaid EMI outside L2, including
        // L1's February one, but not L3's future EMI.
        assertEquals(listOf("L1#1 Ravi Kumar", "L1#2 Ravi Kumar", "L3#1 Bina Das"),
            rows(R.id.btn_overdue_report, OverDueReport::class.java, false).sorted())
        // Bad debt also ignores the range and lists only L2.
        assertEquals(listOf("L2"), rows(R.id.btn_bad_debt_report, BadDebtReport::class.java, false))
    }
}
