package com.aldatix.wasoolipro.reports

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.data.models.EmiDetails
import com.aldatix.wasoolipro.data.models.LoanDetails
import com.aldatix.wasoolipro.utils.AppUtils
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the report tests: data made with the app's models, and a report run as its callers start it. */
object ReportSteps {
    private const val AUTHORITY = "com.aldatix.wasoolipro.provider"
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Today as the reports print it and name their files. */
    val today: String get() = AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())

    class Pdf(val name: String, val pages: Int, val text: String) {
        /** The page line every report prints above its title, e.g. "Due Report ~ 1 ~ Generated ~ ... ~". */
        fun hasPageLine(label: String, page: Int) =
            Regex("$label ~ $page ~ Generated ~ \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d ~").containsMatchIn(text)
    }

    /** What every caller does before it starts a report: storage permission, then the report folder. */
    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppUtils.createReportDir(app)
    }

    /** Starts [report] with the extras its caller puts; see [run]. */
    fun run(report: Class<out Activity>, extras: Intent.() -> Unit) = run(Intent(app, report).apply(extras))

    /**
     * Starts the report [intent] names, checks that the report closes and hands its PDF to a viewer
     * through the FileProvider, and reads the PDF file that URI stands for.
     */
    fun run(intent: Intent): Pdf {
        grantStorage()
        // FileProvider keeps each authority's folders for the whole run; Robolectric gives each test new ones
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val report = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(report, intent).setup().get()
        val view = shadowOf(activity).nextStartedActivity
        assertTrue(activity.isFinishing)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags)
        val uri = view.data!!
        assertEquals("content://$AUTHORITY/reports/", uri.toString().substringBeforeLast('/') + "/")
        val name = uri.lastPathSegment!!.removeSuffix(".pdf")
        val file = AppUtils.getReportFile(app, name)
        assertEquals(uri, FileProvider.getUriForFile(app, AUTHORITY, file))
        Loader.loadPDF(file).use {
            val pdf = Pdf(name, it.numberOfPages, PDFTextStripper().getText(it))
            assertTrue(pdf.text.trimEnd().endsWith("Generated from WasooliPro"))
            return pdf
        }
    }

    fun emi(id: Int, due: String, total: Double = 500.0, interest: Double = 50.0, paid: Boolean = false, loan: String = "L1") =
        EmiDetails(emiId = id, loanId = loan, borrowerName = "Ravi Kumar", borrowerPhone = "9876543210", dueDate = due,
            startBal = 1000.0, interestAmt = interest, principalAmt = total - interest, totalEmi = total, endBal = 550.0, isPaid = paid)

    fun loan(id: String, start: String, name: String = "Ravi Kumar", status: String = "Unpaid", amount: Double = 1000.0,
             badDebt: Double = 0.0, emis: ArrayList<EmiDetails> = arrayListOf()) =
        LoanDetails(loanId = id, borrowerId = "B1", borrowerName = name, borrowerPhone = "9876543210", loanPurpose = "Shop",
            loanAmount = amount, loanTenureMonth = 2, loanInterestPer = 12.0, interestCompound = "Monthly", loanInterestAmt = 100.0,
            recoveryAmt = amount + 100, recoveryType = "Monthly", loanStartDate = start, emiStartDate = start, emiEndDate = start,
            emiAmount = 550.0, recoveredAmt = 300.0, pendingAmt = amount - 200 - badDebt, badDebtAmt = badDebt, loanStatus = status,
            emiList = emis)

    fun borrower(id: String, name: String, createdOn: String, loanAmt: Double = 1000.0) =
        BorrowerDetails(borrowerID = id, borrowerName = name, createdOn = createdOn, borrowerContactNo = "9876543210",
            loanAmt = loanAmt, interestAmt = 100.0, recoveryAmt = loanAmt + 100, remainingAmt = loanAmt + 100)
}
