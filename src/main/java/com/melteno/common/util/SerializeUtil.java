/*
 * Java object serialization to and from files in the app's private storage, plus null-tolerant
 * helpers for custom readObject, equals and hashCode code. readObject and writeObject open the
 * file through the Context and chain buffered and object streams. They log the outcome through
 * DGLog using the caller's description and catch exceptions instead of throwing them. The GetField
 * readers return the caller's default when the stream lookup throws and log one shared message.
 */
package com.melteno.common.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.DGLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

@SuppressWarnings({"unchecked", "unused"})
public class SerializeUtil {
    static final String TAG = "SerializeUtil";

    // Returns the stored object cast to clazz, or null when the file is missing, the class cannot
    // be found, clazz.cast rejects the object's type or any read error occurs. A missing file is
    // logged at debug level, while every other failure is logged as an error.
    @Nullable
    public static <T> T readObject(@NonNull final Context context,
                                   @NonNull final String filename,
                                   @NonNull final String description,
                                   @NonNull final Class<T> clazz) {
        T object = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = context.openFileInput(filename);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            objectInputStream = new ObjectInputStream(bufferedInputStream);
            // The inner try separates decoding failures from opening failures so each gets its own
            // message. Both fall through to the close logic and return null.
            try {
                object = clazz.cast(objectInputStream.readObject());
                DGLog.d(TAG, StringUtil.format("Read %s: %s", description, object));

            } catch (final ClassNotFoundException e) {
                DGLog.e(TAG, StringUtil.format("Failed to find %s class (%s)", description, e.getMessage()));
            } catch (final ClassCastException e) {
                DGLog.e(TAG, StringUtil.format("Failed to cast %s object (%s)", description, e.getMessage()));
            } catch (final Exception e) {
                DGLog.e(TAG, StringUtil.format("Failed to read %s object (%s)", description, e.getMessage()));
            }
        } catch (final FileNotFoundException e) {
            DGLog.d(TAG, StringUtil.format("%s file not found", description));
        } catch (final Exception e) {
            DGLog.e(TAG, StringUtil.format("Failed to open %s file for reading (%s)", description, e));
        } finally {
            // Closing objectInputStream also closes the streams it wraps. The later calls matter
            // when a wrapper failed to construct: an empty file makes the ObjectInputStream
            // constructor throw, so only the buffered and file streams exist.
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (final Exception e) {
                DGLog.e(TAG, StringUtil.format("Failed to close %s file for reading (%s)", description, e));
            }
        }

        return object;
    }

    // Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced rather than appended to. A
    // null object is written as a null reference, which readObject later returns as null.
    public static <T> void writeObject(@Nullable final T object,
                                       @NonNull final Context context,
                                       @NonNull final String filename,
                                       @NonNull final String description) {
        OutputStream fileOutputStream = null;
        OutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(filename, 0);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            try {
                objectOutputStream.writeObject(object);
                DGLog.d(TAG, StringUtil.format("Wrote %s: %s", description, object));
            } catch (final NotSerializableException e) {
                DGLog.e(TAG, StringUtil.format("Failed to serialize %s", description));
            }
        } catch (final Exception e) {
            DGLog.e(TAG, StringUtil.format("Failed to open %s for writing (%s)", description, e));
        } finally {
            // close the outermost stream that was opened so buffered data gets flushed
            final OutputStream streamToClose = objectOutputStream != null ? objectOutputStream
                    : bufferedOutputStream != null ? bufferedOutputStream : fileOutputStream;
            try {
                if (streamToClose != null) {
                    streamToClose.close();
                }
            } catch (final Exception e) {
                DGLog.e(TAG, StringUtil.format("Failed to close %s file for writing (%s)", description, e));
            }
        }
    }

    // String form of readObjectField, meant for a class's own readObject after
    // ObjectInputStream.readFields().
    public static String readStringField(@NonNull final ObjectInputStream.GetField field,
                                         @NonNull final String name,
                                         @Nullable final String defaultValue) {
        return readObjectField(field, name, defaultValue);
    }

    private static final String fieldReadErrorMessage =
            "Unable to read '%s' field in migration device with message (%s)";

    // Because of erasure the cast to T is not checked here. Only exceptions thrown by field.get,
    // such as an unknown name or a mismatched field type, lead to the default being returned.
    @Nullable
    public static <T> T readObjectField(@NonNull final ObjectInputStream.GetField field,
                                        @NonNull final String name,
                                        @Nullable final T defaultValue) {
        try {
            return (T) field.get(name, defaultValue);
        } catch (Exception e) {
            DGLog.e(TAG, StringUtil.format(fieldReadErrorMessage, name, e.getMessage()));
            return defaultValue;
        }
    }

    // Each primitive reader calls the GetField.get overload matching its default's type. A field
    // stored as another type, such as an int read through readLongField, therefore makes get throw
    // and yields the default.
    public static boolean readBooleanField(@NonNull final ObjectInputStream.GetField field,
                                           @NonNull final String name,
                                           final boolean defaultValue) {
        try {
            return field.get(name, defaultValue);
        } catch (Exception e) {
            DGLog.e(TAG, StringUtil.format(fieldReadErrorMessage, name, e.getMessage()));
            return defaultValue;
        }
    }

    public static int readIntField(@NonNull final ObjectInputStream.GetField field,
                                   @NonNull final String name,
                                   final int defaultValue) {
        try {
            return field.get(name, defaultValue);
        } catch (Exception e) {
            DGLog.e(TAG, StringUtil.format(fieldReadErrorMessage, name, e.getMessage()));
            return defaultValue;
        }
    }

    public static long readLongField(@NonNull final ObjectInputStream.GetField field,
                                     @NonNull final String name,
                                     final long defaultValue) {
        try {
            return field.get(name, defaultValue);
        } catch (Exception e) {
            DGLog.e(TAG, StringUtil.format(fieldReadErrorMessage, name, e.getMessage()));
            return defaultValue;
        }
    }

    // Two nulls are equal and a single null never is; otherwise the first object's equals decides.
    public static boolean equalObject(@Nullable final Object o1, @Nullable final Object o2) {
        if (o1 != null && o2 != null) {
            return o1.equals(o2);
        }
        return o1 == null && o2 == null;
    }

    // Comparing bit patterns instead of using == makes NaN equal NaN and keeps 0.0 and -0.0
    // distinct, matching Double.equals.
    public static boolean equalsDouble(@Nullable final Double o1, @Nullable final Double o2) {
        if (o1 != null && o2 != null) {
            return Double.doubleToLongBits(o1) == Double.doubleToLongBits(o2);
        } else {
            return o1 == null && o2 == null;
        }
    }

    // The typed equal* methods all delegate to equalObject; only the parameter type differs.
    public static boolean equalString(@Nullable final String o1, @Nullable final String o2) {
        return equalObject(o1, o2);
    }

    public static boolean equalEnum(@Nullable final Enum o1, @Nullable final Enum o2) {
        return equalObject(o1, o2);
    }

    public static boolean equalLong(@Nullable final Long o1, @Nullable final Long o2) {
        return equalObject(o1, o2);
    }

    public static boolean equalInt(@Nullable final Integer o1, @Nullable final Integer o2) {
        return equalObject(o1, o2);
    }

    public static boolean equalBoolean(@Nullable final Boolean o1, @Nullable final Boolean o2) {
        return equalObject(o1, o2);
    }

    // Each hash* method maps null to 0 and otherwise uses the value's own hashCode, pairing with
    // the equal* methods for nullable fields.
    public static int hashBoolean(@Nullable final Boolean bool) {
        return bool == null ? 0 : bool.hashCode();
    }

    public static int hashLong(@Nullable final Long aLong) {
        return aLong == null ? 0 : aLong.hashCode();
    }

    public static int hashDouble(@Nullable final Double aDouble) {
        return aDouble == null ? 0 : aDouble.hashCode();
    }

    public static int hashString(@Nullable final String string) {
        return string == null ? 0 : string.hashCode();
    }

    public static int hashEnum(@Nullable final Enum anEnum) {
        return anEnum == null ? 0 : anEnum.hashCode();
    }

    public static int hashObject(@Nullable final Object object) {
        return object == null ? 0 : object.hashCode();
    }
}
