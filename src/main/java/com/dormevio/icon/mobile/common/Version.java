/*
 * Parses dotted version strings of one to four numeric parts, then compares, hashes and prints
 * them. Ordering treats missing parts as 0, but equals also requires the same parts to be present.
 * For example, 1.2 and 1.2.0 compare as 0 yet are not equal. Instances are built only through
 * create or the ZERO constant, and they are immutable.
 */
package com.dormevio.icon.mobile.common;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    public static final Version ZERO = new Version(0);

    /**
     * Allows one to four runs of digits separated by dots, with nothing before or after; groups 2
     * to 4 are null when their part is absent.
     */
    private static final Pattern pattern = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.(\\d+))?$");

    private final Integer major;
    private final Integer minor;
    private final Integer build;
    private final Integer revision;

    private Version(int major) {
        this.major = major;
        this.minor = null;
        this.build = null;
        this.revision = null;
    }

    /**
     * Compares numerically part by part, with absent parts read as 0: 1.2 against 1.10 compares
     * minor 2 with 10 and gives a negative result.
     */
    public int compareTo(Version other) {
        int result = this.major.compareTo(other.major);

        if (result != 0) {
            return result;
        } else {
            result = (this.minor == null ? Integer.valueOf(0) : this.minor).compareTo(other.minor == null ? 0 : other.minor);
            if (result != 0) {
                return result;
            } else {
                result = (this.build == null ? Integer.valueOf(0) : this.build).compareTo(other.build == null ? 0 : other.build);
                return result != 0 ? result : (this.revision == null ? Integer.valueOf(0) : this.revision).compareTo(other.revision == null ? 0 : other.revision);
            }
        }
    }

    private Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
        this.build = null;
        this.revision = null;
    }

    private Version(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = null;
    }

    private Version(int major, int minor, int build, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    /**
     * Returns null for null, empty or non-matching text. A digit run beyond the int range, such as
     * 99999999999, makes Integer.valueOf throw NumberFormatException.
     */
    public static Version create(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }

        Matcher matcher = pattern.matcher(value);

        if (!matcher.matches()) {
            return null;
        }

        MatchResult result = matcher.toMatchResult();

        Integer major = Integer.valueOf(result.group(1));

        if (major == null) {
            return null;
        }

        Integer minor = result.group(2) == null ? null : Integer.valueOf(result.group(2));

        // Groups fill from left to right, so the first absent group ends the parse and selects the
        // constructor with that many parts.
        if (minor == null) {
            return new Version(major);
        }

        Integer build = result.group(3) == null ? null : Integer.valueOf(result.group(3));

        if (build == null) {
            return new Version(major, minor);
        }

        Integer revision = result.group(4) == null ? null : Integer.valueOf(result.group(4));

        if (revision == null) {
            return new Version(major, minor, build);
        }

        return new Version(major, minor, build, revision);
    }

    /**
     * Gives 0 when the part is absent; hasBuild tells the two cases apart.
     */
    public int build() {
        return this.build != null ? this.build : 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Version)) {
            return false;
        } else {
            Version other = (Version) obj;

            // The XOR is true when exactly one side has the part, which makes versions with
            // different part counts unequal before any values are compared.
            if ((this.minor == null ? true : false) ^ (other.minor == null ? true : false)) {
                return false;
            } else if ((this.build == null ? true : false) ^ (other.build == null ? true : false)) {
                return false;
            } else if ((this.revision == null ? true : false) ^ (other.revision == null ? true : false)) {
                return false;
            } else {
                return this.compareTo(other) == 0;
            }
        }
    }

    public boolean hasBuild() {
        return this.build != null;
    }

    public boolean hasMajor() {
        return this.major != null;
    }

    public boolean hasMinor() {
        return this.minor != null;
    }

    public boolean hasRevision() {
        return this.revision != null;
    }

    public int hashCode() {
        int hash = 0;

        hash |= (this.major.intValue() & 15) << 28;

        if (this.minor != null) {
            hash |= (this.minor & 255) << 20;
        }

        if (this.build != null) {
            hash |= (this.build & 255) << 12;
        }

        if (this.revision != null) {
            hash |= this.revision & 4095;
        }

        return hash;
    }

    public int major() {
        return this.major;
    }

    public int minor() {
        return this.minor != null ? this.minor : 0;
    }

    public int revision() {
        return this.revision != null ? this.revision : 0;
    }

    /**
     * Prints only the parts that are present, so "1.02" parsed and printed gives "1.2".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(7);

        stringBuilder.append(this.major);

        if (this.minor != null) {
            stringBuilder.append(".");
            stringBuilder.append(this.minor);
        }

        if (this.build != null) {
            stringBuilder.append(".");
            stringBuilder.append(this.build);
        }

        if (this.revision != null) {
            stringBuilder.append(".");
            stringBuilder.append(this.revision);
        }

        return stringBuilder.toString();
    }
}
