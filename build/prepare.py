#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied: their classes go into target/classes
   (target/test-classes for test AARs), their res/ go to aapt.
2. Copies src/main/java to target/app-src, less the files named in build/excluded.txt.
3. Writes src/main/res/values/public.xml: every resource that ships and that the checked-in R tables
   name keeps the number it has there.
4. Runs Debian's aapt over src/main/res and the AARs' res/: R.java for the app's packages and each AAR's,
   and target/resources.ap_ for Robolectric.
Usage: prepare.py <basedir> <target>
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
java_src = os.path.join(base, "src/main/java")
res_dir = os.path.join(base, "src/main/res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose code says R. and that get the app's R (besides the manifest's package).
APP_PACKAGES = ["com.elrirel", "com.sellelix.zhspec", "app.userpage2"]
R_TABLES = ["com/elrirel/R.java", "com/elrirel/R$string.java", "com/selvilio/R.java", "com/selvilio/R$id.java",
            "com/sellelix/zhspec/R$id.java", "com/sellelix/zhspec/R$string.java"]


def excluded():
    """The list, less the files named in the file that BUILD_INCLUDE names (a developer's trial of files still on it)."""
    names = set()
    with open(os.path.join(base, "build/excluded.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                names.add(line)
    if os.environ.get("BUILD_INCLUDE"):
        names -= set(open(os.environ["BUILD_INCLUDE"], encoding="utf-8").read().split())
    return names


def unpack_aars(kind, classes_dir):
    src = os.path.join(target, "aar-files", kind)
    out = os.path.join(target, "aars" if kind == "main" else "aars-test")
    os.makedirs(classes_dir, exist_ok=True)
    dirs = []
    for name in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        if not name.endswith(".aar"):
            continue
        d = os.path.join(out, name[:-4])
        stamp = os.path.join(d, ".unpacked")
        aar = os.path.join(src, name)
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            for root, _, files in os.walk(os.path.join(d, "res")):
                for fn in files:
                    if fn.endswith(".xml") and os.path.basename(root).startswith("values"):
                        p = os.path.join(root, fn)
                        t = open(p, encoding="utf-8").read()
                        t2 = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                        if t2 != t:
                            open(p, "w", encoding="utf-8").write(t2)
            open(stamp, "w").close()
        jars = [os.path.join(d, "classes.jar")]
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class") and not member.startswith("META-INF/"):
                            z.extract(member, classes_dir)
        dirs.append(d)
    return dirs


def copy_sources():
    out = os.path.join(target, "app-src")
    skip = excluded()
    wanted = set()
    for root, _, files in os.walk(java_src):
        for fn in files:
            rel = os.path.relpath(os.path.join(root, fn), java_src)
            if rel not in skip and fn.endswith((".java", ".kt")):
                wanted.add(rel)
    for root, _, files in os.walk(out):
        for fn in files:
            rel = os.path.relpath(os.path.join(root, fn), out)
            if rel not in wanted:
                os.remove(os.path.join(root, fn))
    for rel in wanted:
        s, d = os.path.join(java_src, rel), os.path.join(out, rel)
        if not os.path.exists(d) or os.path.getmtime(d) != os.path.getmtime(s):
            os.makedirs(os.path.dirname(d), exist_ok=True)
            shutil.copy2(s, d)


def defined_resources(res_dirs):
    """(type, name) of every resource defined in these res/ folders."""
    found = set()
    for rd in res_dirs:
        if not os.path.isdir(rd):
            continue
        for sub in os.listdir(rd):
            path = os.path.join(rd, sub)
            kind = sub.split("-")[0]
            for fn in os.listdir(path):
                if kind != "values":
                    found.add((kind, fn.split(".")[0]))
                if fn.endswith(".xml"):
                    text = open(os.path.join(path, fn), encoding="utf-8").read()
                    if kind == "values":
                        for tag, name in re.findall(r'<(\w[\w-]*)\s[^>]*?name="([^"]+)"', text):
                            t = {"item": None, "declare-styleable": None, "public": None, "attr": "attr",
                                 "string-array": "array", "integer-array": "array", "array": "array"}.get(tag, tag)
                            if tag == "item":
                                m = re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(name), text) or \
                                    re.search(r'<item\s[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(name), text)
                                t = m.group(1) if m else None
                            if t:
                                found.add((t, name.replace(".", "_")))
                    for name in re.findall(r'@\+id/([\w.]+)', text):
                        found.add(("id", name))
    return found


def write_public_xml(res_dirs):
    pins = {}
    for rel in R_TABLES:
        p = os.path.join(java_src, rel)
        kind = None
        for line in open(p, encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"public static final int (\w+) = (\d+);", line)
            if m:
                k = "string" if rel.endswith("R$string.java") else "id" if rel.endswith("R$id.java") else kind
                pins[(k, m.group(1))] = int(m.group(2))
    have = defined_resources(res_dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             "<!-- Written by build/prepare.py from the checked-in R tables: each shipped resource keeps its number. -->",
             "<resources>"]
    for (k, name), v in sorted(pins.items()):
        if (k, name) in have:
            if k == "id":  # an id that only a layout's @+id makes can't be pinned unless it is declared here
                lines.append('    <item type="id" name="%s"/>' % name)
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (k, name, v))
    lines.append("</resources>")
    text = "\n".join(lines) + "\n"
    path = os.path.join(res_dir, "values", "public.xml")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if not os.path.exists(path) or open(path, encoding="utf-8").read() != text:
        open(path, "w", encoding="utf-8").write(text)


def aar_package(d):
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1)


def run_aapt(aar_dirs):
    r_out = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    packages = list(APP_PACKAGES)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-S", res_dir]
    for d in aar_dirs:
        txt = os.path.join(d, "R.txt")
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
        if os.path.exists(txt) and os.path.getsize(txt) > 0:
            packages.append(aar_package(d))
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", r_out, "--extra-packages", ":".join(sorted(set(packages))),
            "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)


aars = unpack_aars("main", os.path.join(target, "classes"))
unpack_aars("test", os.path.join(target, "test-classes"))
copy_sources()
write_public_xml([res_dir] + [os.path.join(d, "res") for d in aars])
run_aapt(aars)
