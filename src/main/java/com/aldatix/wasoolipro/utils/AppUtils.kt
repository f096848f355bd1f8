package com.aldatix.wasoolipro.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.firebase.auth.FirebaseAuth
import com.aldatix.wasoolipro.R

import org.jetbrains.anko.IntentsKt

import java.io.File
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Class for storing static utility methods */
class AppUtils {

    companion object {
        /**
         * Passed to requestPermissions, so the permission result callback receives this code.
         */
        private val PERMISSION_REQUEST_CODE = 101

        /** Check if we have permission to write at external files storage */
        fun hasStoragePermission(context: Context): Boolean {
            val result = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            return result == PackageManager.PERMISSION_GRANTED
        }

        /** Create report directory if not exists */
        fun createReportDir(context: Context) {
            val path = context.resources.getString(R.string.report_dir)
            // Same folder that getReportFile and shareReportPdf build paths into. mkdir creates
            // only the last segment, which is enough because getExternalFilesDir creates the app
            // folder itself. Nothing is created without the storage permission.
            val subDir = File(context.getExternalFilesDir(null)?.absolutePath + "/" + path + "/")
            if (hasStoragePermission(context) && !subDir.exists()) {
                subDir.mkdir()
            }
        }

        /** Request for external storage */
        fun requestStoragePermission(activity: Activity) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        }

        /** Convert date in milliseconds to dd-MMM-yyyy */
        fun formatDateFromMillis(timeMillis: Long): String {
            // Uses fixed English month names and UTC, unlike the other formatters here, which use
            // the device locale and zone. An input of 0 formats as "01-Jan-1970".
            val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
            dayFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dayFormat.format(Date(timeMillis))
        }

        /** Format date to a relative date like 1 day ago, 4 days ago, etc*/
        fun relativeDate(createdDate: String): String {
            // Get timestamp object
            val timestampFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            // createdDate must match dd/MM/yyyy HH:mm:ss; otherwise parse throws a ParseException
            // that is not caught here.
            val outDate = dayFormat.format(timestampFormat.parse(createdDate)!!)
            // Counted from the start of that day, so last night's record reads as Yesterday
            val createdDay = dayFormat.parse(outDate)
            val currentTimeMillis = Date().time
            val timeAgoInMillis = currentTimeMillis - createdDay!!.time

            // Calculate time ago
            val timeAgoInDays = (timeAgoInMillis / (24 * 60 * 60 * 1000)).toInt()

            // return relative date time
            return if (timeAgoInDays == 0) {
                "Today"
            } else if (timeAgoInDays == 1) {
                "Yesterday"
            } else if (2 <= timeAgoInDays && 5 >= timeAgoInDays) {
                "$timeAgoInDays days ago"
            } else {
                outDate
            }

        }

        /** Build customer key in the firstName_last4Digits of customer profile */
        fun buildCustomerKey(fullName: String, phone: String): String {
            val firstName = fullName.split(" ").firstOrNull()!!
            return firstName + "_" + phone.takeLast(4)
        }

        /** Get current user name as string */
        fun getCurrentUserName(): String {
            val user = FirebaseAuth.getInstance().currentUser
            // With no signed-in user the result is null, and toString() turns it into the text
            // "null".
            return user?.uid.toString()
        }

        /** Get first name from full name */
        fun getFirstName(fullName: String): String {
            return fullName.split(" ").firstOrNull()!!
        }

        /** Gets the report file */
        fun getReportFile(context: Context, fileName: String): File {

            // Get report directory path and create file path with file name
            val path = context.resources.getString(R.string.report_dir)
            val pdfFile = File(context.getExternalFilesDir(null)?.absolutePath + "/" + path + "/" + fileName + ".pdf")

            return pdfFile
        }

        /** Get current timestamp */
        fun getCurrentTimestamp(): String {
            val timestampFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            return timestampFormat.format(Date())
        }

        /** Convert from dd/MM/yyyy HH:mm:ss to dd-MMM-yyyy */
        fun convertDateFormat(dateString: String?): String {
            val timestampFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            return dayFormat.format(timestampFormat.parse(dateString!!)!!)
        }

        /** Open report pdf */
        fun shareReportPdf(context: Context, timestamp: String?) {
            // get pdf file
            val path = context.resources.getString(R.string.report_dir)
            // timestamp is used as the file name, so it must match the name the report was saved
            // under. A null becomes the text "null".
            val pdfFile = File(context.getExternalFilesDir(null)?.absolutePath + "/" + path + "/" + timestamp + ".pdf")

            //Create a new Intent to open the PDF document
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName.toString() + ".provider",
                pdfFile
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // Lets the receiving viewer read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            //Start the intent to open the PDF document
            context.startActivity(intent)
        }

        /** Get number of days ago */
        fun toRelativeDate(createdDate: String): String {
            // Get timestamp object
            val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
            // createdDate is parsed at local midnight in the device locale, so its month
            // abbreviation must be in that locale. Yesterday's date read at 10:00 today is 34
            // hours back, giving 1.
            val createdDay = dayFormat.parse(createdDate)
            val currentTimeMillis = Date().time
            val timeAgoInMillis = currentTimeMillis - createdDay!!.time

            // Calculate time ago
            val timeAgoInDays = (timeAgoInMillis / (24 * 60 * 60 * 1000)).toInt()
            val relativeText = if (timeAgoInDays == 0) {
                "Today"
            } else if (timeAgoInDays == 1) {
                "Yesterday"
            } else if (2 <= timeAgoInDays && 5 >= timeAgoInDays) {
                "$timeAgoInDays days ago"
            } else {
                createdDate
            }

            // return formatted relative date time
            return relativeText
        }

        /** Get currency symbol from country ISO code */
        fun getCurrencySymbol(countryCode: String): String {
            // getInstance returns null for a country with no currency, which yields "$". It throws
            // IllegalArgumentException for a code it doesn't support.
            val currency = Currency.getInstance(Locale("en", countryCode))
            return currency?.symbol?.toString() ?: "$"
        }

        /** Get currency name from country ISO code */
        fun getCurrencyName(countryCode: String): String {
            val currency = Currency.getInstance(Locale("en", countryCode))
            return currency?.displayName?.toString() ?: "$"
        }

        /** Get country code from SIM */
        fun getSimCountryCode(context: Context): String {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCode = telephonyManager.simCountryIso
            // simCountryIso is a lowercase code and is empty with no SIM. ROOT keeps the
            // upper-casing free of locale rules such as the Turkish dotted i.
            return countryCode.uppercase(java.util.Locale.ROOT)
        }

        /** Get Facebook Page Url */
        fun getFacebookPageUrl(context: Context): String {
            val packageManager = context.packageManager
            return try {
                // getPackageInfo throws NameNotFoundException when the package is absent. Both
                // that case and a disabled package fall back to the web URL.
                if (packageManager.getPackageInfo("com.facebook.katana", 0).applicationInfo.enabled) {
                    packageManager.getPackageInfo("com.facebook.katana", 0)
                    return "fb://page/" + AppLinks.FACEBOOK
                } else {
                    AppLinks.FACEBOOK_URL
                }
            } catch (e: PackageManager.NameNotFoundException) {
                AppLinks.FACEBOOK_URL
            }
        }

        /** Get payment status in string */
        fun getPaidStatus(isPaid: Boolean?): String {

            // A null isPaid counts as unpaid.
            val paymentStatus = if (isPaid == true) {
                "Paid"
            } else {
                "Unpaid"
            }

            return paymentStatus
        }

        /** Convert null into empty string */
        fun nullToEmpty(str: String?): String {
            return str ?: ""
        }

        /** Show a short toast */
        fun showToast(context: Context, message: String) {
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }

        /** Open app in play store to access this app listing in APP */
        fun openPlayStoreListing(context: Context) {
            IntentsKt.browse(context, "market://details?id=com.aldatix.wasoolipro&hl=en")
        }

        /** Open facebook page */
        fun openFacebookPage(context: Context) {
            IntentsKt.browse(context, getFacebookPageUrl(context))
        }

        /** Send reminder message to customers for payment */
        fun sendPaymentReminder(context: Context, brName: String, pendAmt: String) {
            val msg = "Dear " + brName + ", Reminder to pay remaining $ " + pendAmt + " \n https://invite.example/share"
            IntentsKt.share(context, msg)
        }

        /** Share app invite message */
        fun shareApp(context: Context) {
            val msg = "I am managing my Micro financing business easily with WasooliPro; Download today to manage yours: https://invite.example/share"
            IntentsKt.share(context, msg)
        }

        /** Open website in browser */
        fun openWebsite(context: Context) {
            IntentsKt.browse(context, "http://www.studio.example")
        }

        /** Open terms and conditions page of website in browser */
        fun openTerms(context: Context) {
            IntentsKt.browse(context, "http://www.studio.example/terms")
        }

        /** Open dialer with support number */
        fun callSupport(context: Context) {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+910000000000")))
        }

        /** Open app in twitter inside app or by using browser */
        fun openTwitter(context: Context) {
            IntentsKt.browse(context, "https://twitter.com/example_studio")
        }
    }
}
