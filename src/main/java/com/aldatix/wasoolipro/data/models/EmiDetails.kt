/*
 * Holds one loan payment record (borrower, loan, balances, due and collection details, paid and
 * bad-debt flags) and makes it Parcelable so it can be passed between Android components.
 * writeToParcel writes every field in declaration order, and CREATOR.createFromParcel reads them
 * back in that same order through the primary constructor. Adding, removing or reordering a field
 * must change both sides the same way, or later reads go out of step.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keeps this class and its members from being removed or renamed by code shrinking.
 */
@Keep
data class EmiDetails(
    var emiId: Int? = 99,
    var docId: String? = null,
    var borrowerId: String? = null,
    var borrowerName: String? = null,
    var borrowerPhone: String? = null,
    var borrowerImage: String? = null,
    var loanId: String? = null,
    var startBal: Double? = 0.0,
    var interestAmt: Double? = 0.0,
    var principalAmt: Double? = 0.0,
    var totalEmi: Double? = 0.0,
    var endBal: Double? = 0.0,
    var dueDate: String? = null,
    var collectionDate: String? = null,
    var collectionMode: String? = null,
    var collectionComment: String? = "Collected",
    var isPaid:Boolean?=false,
    var isBadDebt:Boolean?=false

):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null emiId writes only the 0 flag, and the reader passes null explicitly, so null
        // comes back as null rather than the default 99.
        if (emiId!=null) {
            parcel.writeInt(1)
            parcel.writeInt(emiId!!)
        } else parcel.writeInt(0)
        // writeString accepts null and readString returns it, so strings need no presence flag.
        parcel.writeString(docId)
        parcel.writeString(borrowerId)
        parcel.writeString(borrowerName)
        parcel.writeString(borrowerPhone)
        parcel.writeString(borrowerImage)
        parcel.writeString(loanId)
        // Each nullable Double writes a flag and then the value. For example, startBal = 1500.0
        // writes 1 and then 1500.0, while null writes only 0.
        if (startBal!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(startBal!!)
        } else parcel.writeInt(0)
        if (interestAmt!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(interestAmt!!)
        } else parcel.writeInt(0)
        if (principalAmt!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(principalAmt!!)
        } else parcel.writeInt(0)
        if (totalEmi!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(totalEmi!!)
        } else parcel.writeInt(0)
        if (endBal!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(endBal!!)
        } else parcel.writeInt(0)
        parcel.writeString(dueDate)
        parcel.writeString(collectionDate)
        parcel.writeString(collectionMode)
        parcel.writeString(collectionComment)
        // Booleans take two ints: a presence flag and then 1 or 0. So true writes 1,1, false
        // writes 1,0 and null writes 0.
        if (isPaid!=null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isPaid!!) 1 else 0)
        } else parcel.writeInt(0)
        if (isBadDebt!=null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isBadDebt!!) 1 else 0)
        } else parcel.writeInt(0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmiDetails> {
        override fun createFromParcel(parcel: Parcel): EmiDetails {
            // Each nullable value is preceded by a presence flag
            return EmiDetails(
                if (parcel.readInt()!=0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()!=0) parcel.readDouble() else null,
                if (parcel.readInt()!=0) parcel.readDouble() else null,
                if (parcel.readInt()!=0) parcel.readDouble() else null,
                if (parcel.readInt()!=0) parcel.readDouble() else null,
                if (parcel.readInt()!=0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt()!=0) parcel.readInt() !=0 else null,
                if (parcel.readInt()!=0) parcel.readInt() !=0 else null
            )
        }

        /**
         * Used when a Parcel reads an array of this type; the slots start null until they are
         * filled.
         */
        override fun newArray(size: Int): Array<EmiDetails?> {
            return arrayOfNulls(size)
        }
    }
}
