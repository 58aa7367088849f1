/*
 * Checks 20-digit activation tokens and keeps the resulting subscription expiry in private
 * SharedPreferences. The status methods read it back from the same store. validateAndActivate
 * strips non-digits and splits the token into five 4-digit blocks. It settles an ambiguous
 * day/month reading against a weekday code, checks an activation deadline, then either extends the
 * current expiry or starts a new one. isSubscriptionActive, getRemainingDays and
 * getExpiryFormatted all read the same expiry key. The last-check time is written both by
 * isSubscriptionActive and by a successful activation.
 */
package com.jallenex.method.licensing

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

object SubscriptionManager {
    private const val PREFS_NAME = "jallenex_license_prefs"
    private const val KEY_EXPIRY_TIMESTAMP = "license_expiry_time"
    private const val KEY_ACTIVATED_TOKEN = "license_token"
    private const val KEY_LAST_CHECK_TIME = "license_last_check"

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Success carries the stored expiry in epoch millis and the token's day count; Error carries
     * the message to return.
     */
    sealed class ValidationResult {
        data class Success(val expiryMillis: Long, val durationDays: Int) : ValidationResult()
        data class Error(val message: String) : ValidationResult()
    }

    fun validateAndActivate(context: Context, rawInput: String): ValidationResult {
        // Implementasi H-7 sebelum masa aktif habis
        if (isSubscriptionActive(context)) {
            // The isSubscriptionActive call above also refreshes the last-check time. A token is
            // refused while more than 7 whole days remain, so 8 days left gives Error and 7 days
            // left goes on.
            val remainingDays = getRemainingDays(context)
            if (remainingDays > 7) {
                return ValidationResult.Error("Masa aktif masih tersisa $remainingDays hari. Token baru hanya bisa diinput mulai H-7 sebelum masa aktif habis!")
            }
        }

        // Separators are ignored, so any input with exactly 20 digits left passes this length
        // check.
        val token = rawInput.replace("[^0-9]".toRegex(), "")
        if (token.length != 20) {
            return ValidationResult.Error("Token salah!")
        }

        val part1 = token.substring(0, 4)
        val part2 = token.substring(4, 8)
        val part3 = token.substring(8, 12)
        val part4 = token.substring(12, 16)
        val part5 = token.substring(16, 20)

        // Kode hari dalam minggu (2 digit) dan tahun (2 digit)
        val dayCode = part1.substring(0, 2).toIntOrNull() ?: return ValidationResult.Error("Token salah!")
        // Two digits map to the years 2000 to 2099, so "25" becomes 2025.
        val yearCode = part1.substring(2, 4).toIntOrNull() ?: return ValidationResult.Error("Token salah!")
        val serverYear = 2000 + yearCode

        // The range 1 to 7 matches the mapping below, where 1 is Monday and 7 is Sunday.
        if (dayCode !in 1..7) {
            return ValidationResult.Error("Token salah!")
        }

        // Generate parsing candidates untuk Tanggal dan Bulan
        val possibleDays = extractCandidates(part2, 1, 31)
        // Up to three readings of the day are kept, and the loop below chooses between them.
        if (possibleDays.isEmpty()) return ValidationResult.Error("Token salah!")

        val possibleMonths = extractCandidates(part3, 1, 12)
        if (possibleMonths.isEmpty()) return ValidationResult.Error("Token salah!")

        // Masa Aktif
        val durationDays = part4.substring(2, 4).toIntOrNull() ?: return ValidationResult.Error("Token salah!")
        // The duration comes from the last two digits of the fourth block, so it runs from 1 to 99
        // days.
        if (durationDays <= 0) {
            return ValidationResult.Error("Token salah!")
        }

        // Batas Waktu Aktivasi
        val expHour = part5.substring(0, 2).toIntOrNull() ?: return ValidationResult.Error("Token salah!")
        val expMinute = part5.substring(2, 4).toIntOrNull() ?: return ValidationResult.Error("Token salah!")
        if (expHour !in 0..23 || expMinute !in 0..59) {
            return ValidationResult.Error("Token salah!")
        }

        val currentMillis = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        // With leniency off, impossible dates such as 31 February throw when DAY_OF_WEEK is read,
        // and the catch skips that pair.
        cal.isLenient = false

        var bestDay = -1
        var bestMonth = -1
        // This holds the smallest distance from now so far; starting at MAX lets the first match
        // win.
        var bestDateMillis = Long.MAX_VALUE

        // Among pairs whose noon falls on the coded weekday and no more than 48 hours ahead, the
        // one nearest now is chosen. Past dates have no lower limit.
        for (m in possibleMonths) {
            for (d in possibleDays) {
                try {
                    cal.set(serverYear, m - 1, d, 12, 0, 0)
                    cal.set(Calendar.MILLISECOND, 0)

                    // Validasi kecocokan harian
                    val calcDayCode = when (cal.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.MONDAY -> 1
                        Calendar.TUESDAY -> 2
                        Calendar.WEDNESDAY -> 3
                        Calendar.THURSDAY -> 4
                        Calendar.FRIDAY -> 5
                        Calendar.SATURDAY -> 6
                        Calendar.SUNDAY -> 7
                        else -> 0
                    }

                    if (calcDayCode == dayCode) {
                        // The distance is absolute, so past and future dates compete equally.
                        val diff = Math.abs(cal.timeInMillis - currentMillis)

                        // Batas token kedaluwarsa pra-aktivasi (maksimal 2 hari di depan)
                        val twoDaysMillis = 48L * 60 * 60 * 1000
                        if (cal.timeInMillis <= currentMillis + twoDaysMillis) {
                            // Strict comparison keeps the earlier pair on ties, with months
                            // outermost.
                            if (diff < bestDateMillis) {
                                bestDateMillis = diff
                                bestDay = d
                                bestMonth = m
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Tanggal tidak valid, misal 31 Feb, otomatis abaikan
                }
            }
        }

        if (bestDay == -1 || bestMonth == -1) {
            return ValidationResult.Error("Token salah!")
        }

        // Tentukan batas waktu aktivasi
        val activationDeadlineCal = Calendar.getInstance()
        // The deadline is hh:mm:59.999 on the chosen date, so 14:30 allows activation until
        // 14:30:59.999.
        activationDeadlineCal.set(serverYear, bestMonth - 1, bestDay, expHour, expMinute, 59)
        activationDeadlineCal.set(Calendar.MILLISECOND, 999)

        // Cek kedaluwarsa aktivasi
        if (currentMillis > activationDeadlineCal.timeInMillis) {
            return ValidationResult.Error("Token salah!")
        }

        // Hitung Perpanjangan / Stacking
        var newExpiryMillis: Long
        // Stacking adds the days to the later of the stored expiry and now, then pins the time to
        // hh:mm. For example, expiry 10 Jan 08:00 with 30 days and 14:30 gives 9 Feb 14:30.
        if (isSubscriptionActive(context)) {
            val prefs = getPrefs(context)
            val currentExpiry = prefs.getLong(KEY_EXPIRY_TIMESTAMP, 0L)

            // Tambah hari tepat sama ke jam aktivasi token
            val startCal = Calendar.getInstance()
            startCal.timeInMillis = Math.max(currentExpiry, currentMillis)
            startCal.add(Calendar.DAY_OF_YEAR, durationDays)
            // Set jam sesuai rancangan instruksi token
            startCal.set(Calendar.HOUR_OF_DAY, expHour)
            startCal.set(Calendar.MINUTE, expMinute)
            startCal.set(Calendar.SECOND, 0)
            startCal.set(Calendar.MILLISECOND, 0)

            newExpiryMillis = startCal.timeInMillis
        } else {
            // Mulai baru di jam aktivasi token
            val startCal = Calendar.getInstance()
            startCal.set(serverYear, bestMonth - 1, bestDay, expHour, expMinute, 0)
            startCal.set(Calendar.MILLISECOND, 0)
            startCal.add(Calendar.DAY_OF_YEAR, durationDays)

            newExpiryMillis = startCal.timeInMillis
        }

        // Ensure bahwa masa berlaku baru masa depan (Safety check tambahan)
        if (currentMillis >= newExpiryMillis) {
            return ValidationResult.Error("Token salah!")
        }

        // Simpan aturan aktivasi
        getPrefs(context).edit()
            .putLong(KEY_EXPIRY_TIMESTAMP, newExpiryMillis)
            .putLong(KEY_LAST_CHECK_TIME, currentMillis)
            .putString(KEY_ACTIVATED_TOKEN, token)
            .apply()

        // The expiry, check time and cleaned token were queued with apply(), which writes in the
        // background; the returned expiry equals the stored one.
        return ValidationResult.Success(newExpiryMillis, durationDays)
    }

    /**
     * Reads the overlapping 2-digit windows at offsets 0, 1 and 2 and keeps in-range values once
     * each, in that order. "1231" with 1..31 gives [12, 23, 31], and "0112" with 1..12 gives [1,
     * 11, 12].
     */
    private fun extractCandidates(block: String, min: Int, max: Int): List<Int> {
        val list = ArrayList<Int>()
        // Blocks shorter than 4 give an empty list, which the caller treats as invalid.
        if (block.length < 4) return list
        block.substring(0, 2).toIntOrNull()?.let { if (it in min..max && !list.contains(it)) list.add(it) }
        block.substring(1, 3).toIntOrNull()?.let { if (it in min..max && !list.contains(it)) list.add(it) }
        block.substring(2, 4).toIntOrNull()?.let { if (it in min..max && !list.contains(it)) list.add(it) }
        return list
    }

    /**
     * Returns false when no expiry is stored. It also returns false when the clock reads more than
     * 15 minutes before the last check, and then skips the write, so the saved check time stays.
     * Otherwise it records now and compares it with the expiry.
     */
    fun isSubscriptionActive(context: Context): Boolean {
        val prefs = getPrefs(context)
        val expiry = prefs.getLong(KEY_EXPIRY_TIMESTAMP, 0L)
        if (expiry <= 0L) return false

        val currentTime = System.currentTimeMillis()

        // Deteksi manipulasi/pembalikan jam sistem mundur
        val lastCheck = prefs.getLong(KEY_LAST_CHECK_TIME, 0L)
        // With a last check at 10:00, a clock reading of 09:44 fails and 09:46 passes.
        if (currentTime < lastCheck - (15 * 60 * 1000L)) {
            return false // Manipulasi jam terdeteksi
        }

        // Perbarui waktu pengecekan terakhir
        prefs.edit().putLong(KEY_LAST_CHECK_TIME, currentTime).apply()

        return currentTime < expiry
    }

    /**
     * Whole days are truncated, but any positive remainder under one day reports 1, so 5 hours
     * gives 1 and 50 hours gives 2.
     */
    fun getRemainingDays(context: Context): Int {
        val expiry = getPrefs(context).getLong(KEY_EXPIRY_TIMESTAMP, 0L)
        if (expiry <= 0L) return 0
        val currentTime = System.currentTimeMillis()
        if (currentTime >= expiry) return 0

        val diffMillis = expiry - currentTime
        val days = (diffMillis / (1000.0 * 60 * 60 * 24)).toInt()
        return if (days <= 0) 1 else days
    }

    /**
     * Shows the expiry in the device's default time zone as dd/MM/yyyy HH:mm followed by a fixed
     * suffix, or "-" when nothing is stored.
     */
    fun getExpiryFormatted(context: Context): String {
        val expiry = getPrefs(context).getLong(KEY_EXPIRY_TIMESTAMP, 0L)
        if (expiry <= 0L) return "-"
        val cal = Calendar.getInstance()
        cal.timeInMillis = expiry
        return String.format("%02d/%02d/%04d %02d:%02d WIB",
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE)
        )
    }
}
