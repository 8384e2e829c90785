/*
 * Exposes one permission name string as a constant in a nested class.
 */
package jp.renlalia.princess;

public final class Manifest
{
    public final static class permission
    {
        public static final String C2D_MESSAGE = "com.renlalia.princess.permission.C2D_MESSAGE";
    }
}
