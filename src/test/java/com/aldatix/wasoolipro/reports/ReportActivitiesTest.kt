/*
 * Checks each report activity end to end: ReportSteps.run starts it with the extras its caller
 * would put, then returns the PDF it hands to the viewer as its file name, page count and
 * extracted text. Fixtures come from ReportSteps' emi(), loan() and borrower() builders, so
 * expected figures are derived from their defaults, such as a loan amount of 1000, an interest
 * amount of 100 and a recovered amount of 300. Assertions check the file name against today's
 * date, the page header line, and the relative order of rows and totals. Several tests pass rows
 * out of order to prove that the report sorts them itself.
 */
package com.aldatix.wasoolipro.reports

import android.content.Intent
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.reports.ReportSteps.borrower
import com.aldatix.wasoolipro.reports.ReportSteps.emi
import com.aldatix.wasoolipro.reports.ReportSteps.loan
import com.aldatix.wasoolipro.reports.ReportSteps.run
import com.aldatix.wasoolipro.reports.ReportSteps.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Each report started with the extras its caller puts, read back from the PDF it hands to the viewer. */
@RunWith(RobolectricTestRunner::class)
class ReportActivitiesTest {

    /** The currency and range extras the Reports tab adds to the rows of a ranged report. */
    private fun Intent.ranged(data: ArrayList<out android.os.Parcelable>) {
        // SDT and EDT are printed back in the header, as dueReportListsItsRangeByDueDate shows.
        putParcelableArrayListExtra("DATA", data); putExtra("cCode", "Rs"); putExtra("SDT", "01-Jan-2024"); putExtra("EDT", "31-Jan-2024")
    }

    private fun assertInOrder(text: String, vararg parts: String) {
        // indexOf finds the first occurrence of each part, for example [10, 40, 80] passes while
        // [40, 10] or any -1 fails; the index list appears in the failure message.
        val at = parts.map { text.indexOf(it) }
        assertTrue("$at", at.all { it >= 0 } && at == at.sorted())
    }

    @Test
    fun overDueReportListsEmisByDueDateOverPages() {
        val format = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault())
        // This gives 60 dates, from plusDays(60) = 01-Mar-2024 (2024 is a leap year) down to
        // 02-Jan-2024, newest first.
        val days = (60 downTo 1).map { LocalDate.of(2024, 1, 1).plusDays(it.toLong()).format(format) }
        val pdf = run(OverDueReport::class.java) {
            // EMI i+1 gets days[i], so EMI 60 falls on 02-Jan-2024, which is the row asserted
            // below.
            putParcelableArrayListExtra("DATA", ArrayList(days.mapIndexed { i, d -> emi(i + 1, d) })); putExtra("cCode", "Rs")
        }
        assertEquals("OverDue_On_$today", pdf.name)
        // Sixty rows spill onto a second page, and both pages must carry the header line.
        assertEquals(2, pdf.pages)
        assertTrue(pdf.hasPageLine("OverDue Report", 1) && pdf.hasPageLine("OverDue Report", 2))
        assertTrue(pdf.text.contains("As of: $today Currency: Rs\nOverdue EMI List (60)"))
        assertTrue(pdf.text.contains("02-Jan-2024 Ravi L1 60 500.0 9876543210"))
        // days.reversed() runs from 02-Jan up to 01-Mar, so the report must sort ascending by due
        // date, the opposite of the input order.
        assertEquals(days.reversed(), Regex("(\\d\\d-\\w{3}-2024) Ravi").findAll(pdf.text).map { it.groupValues[1] }.toList())
    }

    @Test
    fun dueReportListsItsRangeByDueDate() {
        // The rows are passed with the 20th before the 10th; the order check below expects the
        // 10th printed first.
        val pdf = run(DueTodayReport::class.java) { ranged(arrayListOf(emi(2, "20-Jan-2024"), emi(1, "10-Jan-2024"))) }
        assertEquals("Due_Report_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Due Report", 1))
        assertTrue(pdf.text.contains("Start Date: 01-Jan-2024 End Date: 31-Jan-2024 Currency: Rs\nDue EMI List (2)"))
        assertInOrder(pdf.text, "10-Jan-2024 Ravi L1 1 500.0 9876543210", "20-Jan-2024 Ravi L1 2 500.0 9876543210")
    }

    @Test
    fun interestProjectionTotalsEmisAndInterest() {
        val pdf = run(InterestProjectionReport::class.java) {
            ranged(arrayListOf(emi(2, "20-Jan-2024", 510.5, 51.25), emi(1, "10-Jan-2024", 489.5, 48.5)))
        }
        assertEquals("Int_Projection_Report_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Interest Projection Report", 1))
        // Totals: EMIs 489.5 + 510.5 = 1000.00 and interest 48.5 + 51.25 = 99.75, printed with two
        // decimals while rows keep one.
        assertInOrder(pdf.text, "10-Jan-2024 Ravi L1 1 489.5 48.5", "20-Jan-2024 Ravi L1 2 510.5 51.25", "Total 1000.00 99.75")
    }

    @Test
    fun transactionSummaryPutsLoansAndRecoveriesInTheirColumns() {
        val pdf = run(TransSummaryReport::class.java) {
            ranged(arrayListOf(
                TransactionDetails(transDt = "05-Jan-2024", borrowerNm = "Ravi Kumar", loanId = "L1", transAmt = 1000.0, transType = "Loan"),
                TransactionDetails(transDt = "02-Jan-2024", borrowerNm = "Ravi Kumar", loanId = "L1", transAmt = 300.0, badDebtAmt = 20.0, transType = "Recovery"),
                TransactionDetails(transDt = "09-Jan-2024", borrowerNm = "Amit Shah", loanId = "L2", transAmt = 150.5, transType = "Recovery")))
        }
        assertEquals("Transactions_AsOf_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Transaction Report", 1))
        // The rows keep their input order (05-Jan before 02-Jan). A loan row ends after its
        // amount, while recoveries add bad debt, giving recoveries 300 + 150.5 = 450.50 and bad
        // debt 20.00.
        assertInOrder(pdf.text, "Transaction List (3)", "05-Jan-2024 Ravi L1 1000.0\n", "02-Jan-2024 Ravi L1 300.0 20.0",
            "09-Jan-2024 Amit L2 150.5 0.0", "Total 1000.00 450.50 20.00")
    }

    @Test
    fun badDebtReportTotalsLoanAndBadDebt() {
        val pdf = run(BadDebtReport::class.java) {
            // loan() takes no end date, so loanEndDate is set afterwards; the totals are 1000 +
            // 1500 = 2500.00 and 200 + 500.5 = 700.50.
            putParcelableArrayListExtra("DATA", arrayListOf(loan("L1", "01-Jan-2024", status = "BadDebt", badDebt = 200.0).apply { loanEndDate = "15-Mar-2024" },
                loan("L2", "01-Feb-2024", "Amit Shah", "BadDebt", 1500.0, 500.5).apply { loanEndDate = "20-Mar-2024" }))
            putExtra("cCode", "Rs")
        }
        assertEquals("BadDebts_On_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Bad Debt Report", 1))
        assertInOrder(pdf.text, "As of: $today Currency: Rs", "Loan List (2)", "Ravi L1 15-Mar-2024 1000.0 200.0 9876543210",
            "Amit L2 20-Mar-2024 1500.0 500.5 9876543210", "Total 2500.00 700.50")
    }

    @Test
    fun loanSummaryOrdersByStartDateThenIdAndTotals() {
        val pdf = run(LoanSummaryReport::class.java) {
            // L1 and L2 share 05-Jan-2024 and L3 starts earlier, so the order L3, L1, L2 means
            // start date first, then id.
            ranged(arrayListOf(loan("L2", "05-Jan-2024"), loan("L1", "05-Jan-2024", amount = 2000.0), loan("L3", "01-Jan-2024", "Amit Shah", amount = 500.0)))
        }
        assertEquals("LoanSummary_AsOf_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Loan Summary Report", 1) && pdf.text.contains("Loan Summary (3)"))
        // Amit's row from loan(): 500 amount, 100 interest, 600 recovery, 300 recovered, 0 bad
        // debt and 500 - 200 - 0 = 300 pending; pending sums to 800 + 1800 + 300 = 2900.00.
        assertInOrder(pdf.text, "Id: L3", "Id: L1", "Id: L2", "Overall (3)", "Amit 500.0 100.0 600.0 300.0 0.0 300.0",
            "Total 3500.00 300.00 3800.00 900.00 0.00 2900.00")
    }

    @Test
    fun borrowerSummaryOrdersByCreationDayThenNameAndTotals() {
        val pdf = run(BorrowerSummaryReport::class.java) {
            // Zed is created at 09:00 and Amit at 18:00 on the same day, yet Amit is printed
            // first, so time is ignored and the name breaks ties.
            ranged(arrayListOf(borrower("B1", "Zed Rao", "05/01/2024 09:00:00"), borrower("B2", "Amit Shah", "05/01/2024 18:00:00", 2000.0),
                borrower("B3", "Bina Das", "03/01/2024 10:00:00", 3000.0)))
        }
        assertEquals("BorrowerSummary_AsOf_$today", pdf.name)
        assertTrue(pdf.hasPageLine("Borrower Summary report", 1))
        // Each borrower's remaining amount is loanAmt + 100, so the total is 1100 + 2100 + 3100 =
        // 6300.00.
        assertInOrder(pdf.text, "Bina Das - 03-Jan-2024", "Amit Shah - 05-Jan-2024", "Zed Rao - 05-Jan-2024", "Overall Loan Summary (3)",
            "Bina 3000.0 100.0 3100.0 0.0 0.0 3100.0", "Total 6000.00 300.00 6300.00 0.00 0.00 6300.00")
    }

    @Test
    fun borrowerReportListsTheBorrowersLoans() {
        val br = borrower("B1", "Ravi Kumar", "05/01/2024 09:00:00")
        val pdf = run(BorrowerReport::class.java) {
            putParcelableArrayListExtra("LNLIST", arrayListOf(loan("L1", "05-Jan-2024"), loan("L2", "05-Feb-2024", status = "Paid")))
            putExtra("cCode", "Rs"); putExtra("BR", br)
        }
        // The file name is the first name plus the last four digits of 9876543210.
        assertEquals("Ravi_3210", pdf.name)
        assertTrue(pdf.hasPageLine("Borrower Report", 1))
        // Given, Interest and Payback match the BR borrower's 1000, 100 and 1100, not a sum over
        // the two loans. The L1 row shows pending as 1000 - 200 - 0 = 800.
        assertInOrder(pdf.text, "Ravi Kumar\nPhone: 9876543210", "Currency: Rs", "Given: 1000.0 Interest: 100.0 Payback: 1100.0",
            "Loan Details (2)", "L1 Unpaid 1000.0 100.0 300.0 800.0 0.0", "L2 Paid 1000.0")
        val none = run(BorrowerReport::class.java) { putParcelableArrayListExtra("LNLIST", arrayListOf()); putExtra("cCode", "Rs"); putExtra("BR", br) }
        // An empty LNLIST still prints the section, followed by "No Loans".
        assertTrue(none.text.contains("Loan Details (0)\nNo Loans"))
    }

    @Test
    fun loanDetailsReportListsEmisByIdWithTheirPayment() {
        // Only this paid EMI gets a collection date and mode, which are printed after its status;
        // unpaid rows end right after the status.
        val paid = emi(2, "10-Feb-2024", paid = true).apply { collectionDate = "12-Feb-2024"; collectionMode = "Cash" }
        val loan = loan("L1", "05-Jan-2024")
        val pdf = run(LoanDetailsReport::class.java) {
            // The EMIs are given in the order 3, 2, 1 and must come out by id.
            putParcelableArrayListExtra("EMI", arrayListOf(emi(3, "10-Mar-2024"), paid, emi(1, "10-Jan-2024")))
            putExtra("Loan", loan); putExtra("cCode", "Rs"); putExtra("Purpose", loan.loanPurpose)
        }
        assertEquals("Ravi_L1", pdf.name)
        assertTrue(pdf.hasPageLine("Loan Statement", 1))
        assertInOrder(pdf.text, "Contact: 9876543210 Currency: Rs", "Loan Details - Unpaid", "Id: L1 Purpose: Shop",
            "1 500.0 10-Jan-2024 Unpaid\n", "2 500.0 10-Feb-2024 Paid 12-Feb-2024 Cash", "3 500.0 10-Mar-2024 Unpaid")
    }

    @Test
    fun loanPreviewTotalsTheSchedule() {
        val pdf = run(LoanPreviewReport::class.java) {
            // Totals: interest 100 + 49.75 = 149.75, principal (total minus interest) 450 + 500.5
            // = 950.50, EMIs 550 + 550.25 = 1100.25.
            putParcelableArrayListExtra("EMI", arrayListOf(emi(1, "10-Jan-2024", 550.0, 100.0), emi(2, "10-Feb-2024", 550.25, 49.75)))
            putExtra("Loan", loan("L7", "05-Jan-2024")); putExtra("cCode", "Rs")
        }
        // The file name is the borrower's first name plus the loan id.
        assertEquals("Ravi_L7", pdf.name)
        assertTrue(pdf.hasPageLine("Loan Preview", 1))
        assertInOrder(pdf.text, "Ravi Kumar\nContact: 9876543210 Currency: Rs", "EMI Preview",
            "1 10-Jan-2024 1000.0 100.0 450.0 550.0 550.0", "Total 149.75 950.50 1100.25")
    }
}
