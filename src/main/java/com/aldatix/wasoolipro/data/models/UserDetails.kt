/*
 * A user profile record holding identity, contact, locale, currency, notification settings, loan
 * totals and subscription state, which Android can pass between components as a Parcel.
 * writeToParcel writes the fields in declaration order. CREATOR.createFromParcel reads them back
 * in that same order through the primary constructor, so the two lists must stay in step. Strings
 * go straight through writeString. Each nullable Boolean, Int and Double is written as a presence
 * flag followed by its value only when it is present.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class. Every constructor parameter has
 * a default, so UserDetails() with no arguments builds a record with null strings, zero totals,
 * subsState "Trial" and active true.
 */
@Keep
data class UserDetails(
    var userId: String? = null,
    var name: String? = null,
    var imagePath: String? = null,
    var joinDt: String? = null,
    var endDt: String? = null,
    var lastSeen: String? = null,
    var lastUpdated: String? = null,
    var countryName: String? = null,
    var countryNmCode: String? = null,
    var countryCallCode: String? = null,
    var address: String? = null,
    var pinCode: String? = null,
    var mobileNumber: String? = null,
    var emailId: String? = null,
    var languageCode: String? = null,
    var languageName: String? = null,
    var currencyCode: String? = null,
    var currencyName: String? = null,
    var currencySymbol: String? = null,
    var fcmToken: String? = null,
    var autoReminder: Boolean? = false,
    var receiveNotification: Boolean? = false,
    var borrowerCount: Int? = 0,
    var loanCount: Int? = 0,
    var loanAmt: Double? = 0.0,
    var intAmt: Double? = 0.0,
    var recoveryAmt: Double? = 0.0,
    var recoveredAmt: Double? = 0.0,
    var recoveredInt: Double? = 0.0,
    var badDebtAmt: Double? = 0.0,
    var profitAmt: Double? = 0.0,
    val currentStatus: String? = null,
    val subsState: String? = "Trial",
    val purchaseJson: String? = null,
    val firstViewCalled: Boolean? = false,
    var subsEndDate: String? = null,
    var active: Boolean? = true,
) : Parcelable {

    /**
     * The sequence of writes here is the parcel format itself. A new field needs a write here and
     * a read at the same position in createFromParcel. The flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(name)
        parcel.writeString(imagePath)
        parcel.writeString(joinDt)
        parcel.writeString(endDt)
        parcel.writeString(lastSeen)
        parcel.writeString(lastUpdated)
        parcel.writeString(countryName)
        parcel.writeString(countryNmCode)
        parcel.writeString(countryCallCode)
        parcel.writeString(address)
        parcel.writeString(pinCode)
        parcel.writeString(mobileNumber)
        parcel.writeString(emailId)
        parcel.writeString(languageCode)
        parcel.writeString(languageName)
        parcel.writeString(currencyCode)
        parcel.writeString(currencyName)
        parcel.writeString(currencySymbol)
        parcel.writeString(fcmToken)
        // Booleans use two ints when present and one when null. For example, true writes 1 then 1,
        // false writes 1 then 0, and null writes only 0. The reader therefore checks the first int
        // before it reads a second.
        if (autoReminder != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (autoReminder!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (receiveNotification != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (receiveNotification!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        // Counts follow the same flag-then-value layout. For example, borrowerCount = 5 writes 1
        // then 5, while null writes just 0.
        if (borrowerCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(borrowerCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (loanCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(loanCount!!)
        } else {
            parcel.writeInt(0)
        }
        // Amounts use an int flag followed by a double. For example, loanAmt = 1500.0 writes 1
        // then 1500.0, while null writes just 0 and no double.
        if (loanAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(loanAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (intAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(intAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (recoveryAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(recoveryAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (recoveredAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(recoveredAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (recoveredInt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(recoveredInt!!)
        } else {
            parcel.writeInt(0)
        }
        if (badDebtAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(badDebtAmt!!)
        } else {
            parcel.writeInt(0)
        }
        if (profitAmt != null) {
            parcel.writeInt(1)
            parcel.writeDouble(profitAmt!!)
        } else {
            parcel.writeInt(0)
        }
        // These subscription strings sit between profitAmt and firstViewCalled in the stream.
        // createFromParcel reads three strings at the same point.
        parcel.writeString(currentStatus)
        parcel.writeString(subsState)
        parcel.writeString(purchaseJson)
        if (firstViewCalled != null) {
            parcel.writeInt(1)
            // firstViewCalled is a val, so the null check smart-casts it and no !! is needed. The
            // var fields need !! because a var property could change between the check and the
            // use.
            parcel.writeInt(if (firstViewCalled) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(subsEndDate)
        if (active != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (active!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable mechanism looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<UserDetails> {
        /**
         * Constructor arguments are positional and match the field order. Each let block consumes
         * the presence flag first and reads a value only when the flag is nonzero. For Booleans,
         * the stored int becomes true when it is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): UserDetails {
            // Nullable values are preceded by a presence flag written in writeToParcel
            return UserDetails(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
                parcel.readString(),
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null } )
        }

        /**
         * Creates an array of the requested size with every slot null. Parcel uses it when it
         * reads arrays of this type.
         */
        override fun newArray(size: Int): Array<UserDetails?> {
            return arrayOfNulls(size)
        }
    }

}
