/*
 * Converts between POSIX permission sets and the nine-bit integer mode, reads permissions from
 * file attributes, and builds attribute objects from a time and a mode. The order of
 * PERMISSION_BITS sets the mapping in both directions, so toBits and fromBits undo each other for
 * the nine permissions.
 */
package nortania;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PosixPermissions {

    /**
     * The array index is the bit number, which gives the usual octal layout: others execute is 1
     * (0001), and owner read is 256 (0400).
     */
    private static final PosixFilePermission[] PERMISSION_BITS = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    @Nullable
    public static Set getPermissions(BasicFileAttributes attributes) {
        try {
            if ( attributes instanceof PosixFileAttributes ) {
                return ((PosixFileAttributes) attributes).permissions();
            }
            else {
                Class<? extends BasicFileAttributes> attributesClass = attributes.getClass();
                // Any other non-POSIX attributes class gives null. Only this one wrapper class is
                // unwrapped by reflection.
                if ( !attributesClass.getName().equals("sun.nio.fs.UnixFileAttributes$UnixAsBasicFileAttributes") ) {
                    return null;
                }
                Method unwrapMethod = attributesClass.getDeclaredMethod("unwrap");
                unwrapMethod.setAccessible(true);
                Object unwrapped = unwrapMethod.invoke(attributes);
                if ( unwrapped instanceof PosixFileAttributes ) {
                    return ((PosixFileAttributes) unwrapped).permissions();
                }
            }
        }
        catch(NoSuchMethodException ignored) {
        }
        catch(IllegalAccessException | RuntimeException e) {
        }
        catch(InvocationTargetException e) {
        }
        return null;
    }

    @Nullable
    public static BasicFileAttributes createAttributes(Date modifyTime, int mode) {
        // A null time yields no attributes at all.
        if ( modifyTime == null ) {
            return null;
        }
        return new FileAttributesImpl(modifyTime.getTime(), mode);
    }

    public static int toBits(Set<PosixFilePermission> permissions) {
        int bits = 0;
        for ( PosixFilePermission attr : permissions ) {
            // Example: OWNER_READ and OWNER_WRITE set bits 8 and 7, which gives 384, or octal
            // 0600.
            bits |= (1 << bitIndex(attr));
        }
        return bits;
    }

    public static Set<PosixFilePermission> fromBits(int bits) {
        Set<PosixFilePermission> permissions = new HashSet<>();
        // Only bits 0 to 8 are read, and any higher bits are ignored.
        for ( int i = 0; i < PERMISSION_BITS.length; i++ ) {
            if ( (bits & (1 << i)) != 0 ) {
                permissions.add(PERMISSION_BITS[i]);
            }
        }
        return permissions;
    }

    private static int bitIndex(PosixFilePermission attr) {
        for ( int i = 0; i < PERMISSION_BITS.length; i++ ) {
            if ( attr == PERMISSION_BITS[i] ) {
                return i;
            }
        }
        // The table holds every PosixFilePermission constant, so only a null element reaches this
        // throw.
        throw new IllegalValueException("unsupported permisson " + attr);
    }
}
