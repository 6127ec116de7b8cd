# Writes a library's R.java: the symbols its R.txt names (first file), with the ids of the app's
# linked R.txt (second file). Symbols the app no longer has are left out.
FNR == NR { want[$2 " " $3] = 1; next }
($2 " " $3) in want {
    type = $2; line = $0
    sub(/^int(\[\])? [a-z]+ [A-Za-z0-9_]+ /, "", line)
    decl = ($1 == "int[]") ? "int[] " $3 " = " line : "int " $3 " = " line
    gsub(/ *\{ */, "{ ", decl); gsub(/ *\} */, " }", decl)
    body[type] = body[type] "        public static final " decl ";\n"
}
END {
    print "package " pkg ";\n\npublic final class R {"
    for (t in body) print "    public static final class " t " {\n" body[t] "    }"
    print "}"
}
