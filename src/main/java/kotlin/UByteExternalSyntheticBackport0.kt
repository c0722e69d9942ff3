package kotlin

import java.util.Arrays
import java.util.regex.Pattern

class UByteExternalSyntheticBackport0
{
    companion object
    {
        @JvmStatic
        fun recordHashCode(c: Class<*>, os: Array<Any?>): Int
        {
            // Hashes the component values in order and mixes in the class hash, so records of
            // different classes with equal components usually get different hashes.
            return Arrays.hashCode(os) * 31 + c.hashCode()
        }

        // Builds "SimpleName[a=1, b=2]" from the ';'-separated component names in s
        @JvmStatic
        fun recordToString(os: Array<Any?>, c: Class<*>, s: String): String
        {
            // Splitting an empty string would give one empty name and print "[=…]", so an empty s
            // yields "SimpleName[]" instead.
            val ss: Array<String> = if (s.length == 0) arrayOf<String>() else Pattern.compile(";").split(s)
            val sb = StringBuilder()
            sb.append(c.simpleName).append("[")
            for (i in ss.indices)
            {
                // Names pair with values by index, so os needs at least as many entries as there
                // are names.
                sb.append(ss[i]).append("=").append(os[i])
                if (i != ss.size - 1)
                {
                    sb.append(", ")
                }
            }
            return sb.append("]").toString()
        }
    }
}
