#!/usr/bin/env python3
"""Build step for Maven (generate-sources): unpacks the AARs and links the resources with Debian's aapt v1.

usage: aapt.py AAR_DIR TARGET_DIR

- each AAR's classes.jar and libs/*.jar are unpacked into TARGET/classes (Maven puts no AAR on a class path);
- each AAR's res/ is copied, with the three values constructs aapt v1 refuses rewritten, and linked with
  src/main/res into TARGET/resources.ap_, the library R classes going to TARGET/generated-sources/aapt;
- aapt v1 wants type 0x01 to be attr, but the checked-in R.java has anim at 0x7f01: anim is linked at 0x04
  (res/values/public.xml) and the two type ids are exchanged in the output afterwards;
- TARGET/test-classes/com/android/tools/test_config.properties tells Robolectric where all this is.
"""
import glob, io, os, re, shutil, struct, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
A, B = 0x7F01, 0x7F04  # attr as aapt links it / anim as R.java has it, and the reverse


def swap(v):
    hi = v >> 16
    return (B << 16 | v & 0xFFFF) if hi == A else (A << 16 | v & 0xFFFF) if hi == B else v


def fix_values(text):
    text = re.sub(r"<id(\s+name=\"[^\"]+\"\s*)/>", r'<item type="id"\1/>', text)

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r"<attr\b[^>]*\sname=\"([^\"]+)\"", line)
            if a:
                if a.group(1) in seen and line.strip().endswith("/>"):
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith("android:"):
                    line = re.sub(r"\s+format=\"[^\"]*\"", "", line)
            out.append(line)
        return "\n".join(out)

    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def unpack(aar_dir, target):
    classes, res_dirs, packages = os.path.join(target, "classes"), [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                    with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                        for c in jar.namelist():
                            if c.endswith(".class"):
                                jar.extract(c, classes)
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
            res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not res:
                continue
            out = os.path.join(target, "aar-res", name)
            shutil.rmtree(out, ignore_errors=True)
            for e in res:
                path = os.path.join(out, e)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(e)
                if e.startswith("res/values") and e.endswith(".xml"):
                    data = fix_values(data.decode("utf-8")).encode("utf-8")
                with open(path, "wb") as f:
                    f.write(data)
            res_dirs.append(os.path.join(out, "res"))
            packages.append(package)
    return res_dirs, packages


def swap_values(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32; references and attributes are swapped."""
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", buf, off + 4, swap(struct.unpack_from("<I", buf, off + 4)[0]))


def swap_pool_names(buf, pool):
    """Exchanges the type names at index A-1 and B-1 (both four letters: attr, anim) in a string pool."""
    header = struct.unpack_from("<H", buf, pool + 2)[0]
    count, flags, strings_start = struct.unpack_from("<I4xII", buf, pool + 8)
    offs = struct.unpack_from("<%dI" % count, buf, pool + header)
    utf8 = flags & 0x100
    i, j = (A & 0xFF) - 1, (B & 0xFF) - 1
    start_i, start_j = pool + strings_start + offs[i], pool + strings_start + offs[j]
    n = 4 + 2 if utf8 else 4 * 2 + 2  # length prefix + four characters
    a, b = bytes(buf[start_i:start_i + n]), bytes(buf[start_j:start_j + n])
    buf[start_i:start_i + n], buf[start_j:start_j + n] = b, a


def swap_arsc(data):
    buf = bytearray(data)
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:  # package
            type_strings = struct.unpack_from("<I", buf, pos + 8 + 4 + 256)[0]
            swap_pool_names(buf, pos + type_strings)
            p = pos + hsize
            while p < pos + size:
                t, h, s = struct.unpack_from("<HHI", buf, p)
                if t in (0x0201, 0x0202) and buf[p + 8] in (A & 0xFF, B & 0xFF):
                    buf[p + 8] = (B & 0xFF) if buf[p + 8] == (A & 0xFF) else (A & 0xFF)
                if t == 0x0201:  # type: entries
                    count, entries = struct.unpack_from("<II", buf, p + 12)
                    for k in range(count):
                        o = struct.unpack_from("<I", buf, p + h + 4 * k)[0]
                        if o == 0xFFFFFFFF:
                            continue
                        e = p + entries + o
                        esize, eflags = struct.unpack_from("<HH", buf, e)
                        if eflags & 0x0001:  # map entry: parent, count, then name + Res_value pairs
                            parent, n = struct.unpack_from("<II", buf, e + 8)
                            struct.pack_into("<I", buf, e + 8, swap(parent))
                            m = e + esize
                            for _ in range(n):
                                struct.pack_into("<I", buf, m, swap(struct.unpack_from("<I", buf, m)[0]))
                                swap_values(buf, m + 4)
                                m += 12
                        else:
                            swap_values(buf, e + esize)
                p += s
        pos += size
    return bytes(buf)


def swap_xml(data):
    buf = bytearray(data)
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, size = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:  # resource map
            for k in range((size - hsize) // 4):
                o = pos + hsize + 4 * k
                struct.pack_into("<I", buf, o, swap(struct.unpack_from("<I", buf, o)[0]))
        elif ctype == 0x0102:  # start element
            ext = pos + hsize
            start, asize, count = struct.unpack_from("<HHH", buf, ext + 8)
            for k in range(count):
                swap_values(buf, ext + start + asize * k + 12)
        elif ctype == 0x0104:  # CDATA
            swap_values(buf, pos + hsize + 4)
        pos += size
    return bytes(buf)


def main():
    aar_dir, target = sys.argv[1], os.path.abspath(sys.argv[2])
    res_dirs, packages = unpack(aar_dir, target)
    gen = os.path.join(target, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    linked = os.path.join(target, "linked.ap_")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-I", FRAMEWORK,
           "-M", manifest, "-S", os.path.join(ROOT, "src", "main", "res"), "-J", gen, "-F", linked,
           "--extra-packages", ":".join(sorted(set(packages)))]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, "kr", "co", "calnevik", "mobile", "R.java"))  # the checked-in R.java stays

    for java in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        with open(java) as f:
            text = f.read()
        text = re.sub(r"0x7f0([14])", lambda m: "0x7f0" + ("4" if m.group(1) == "1" else "1"), text)
        with open(java, "w") as f:
            f.write(text)

    apk = os.path.join(target, "resources.ap_")
    with zipfile.ZipFile(linked) as zin, zipfile.ZipFile(apk, "w") as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == "resources.arsc":
                data = swap_arsc(data)
                info.compress_type = zipfile.ZIP_STORED
            elif info.filename.endswith(".xml"):
                data = swap_xml(data)
            zout.writestr(info, data)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=kr.co.calnevik.mobile\n"
                % (manifest, apk))


if __name__ == "__main__":
    main()
