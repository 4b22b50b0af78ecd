#!/usr/bin/env python3
"""Android resource/AAR step for a plain Maven build (run by exec-maven-plugin in generate-sources).

Usage: android_prep.py <basedir> <build dir> <framework res (dir or apk with resources.arsc)> [own package ...]

Expects maven-dependency-plugin to have copied the AAR files to <build>/aar/main (compile/runtime
scope) and <build>/aar/test (test scope). It then
  1. unzips every AAR to <build>/android/aars/<scope>/<name>/,
  2. unzips each AAR's classes.jar and libs/*.jar into <build>/classes (main) or
     <build>/test-classes (test), so javac and surefire see them with no extra configuration,
  3. rewrites the AARs' res/ where Debian's aapt (v1) rejects what aapt2 accepts: <id name=".."/>,
     <macro> + @macro/.., <dimen>30%</dimen>, <attr format=".." name="android:x"/> in a styleable,
     forward @id/x references (inline <aapt:attr> needs nothing: this aapt handles it),
  4. runs aapt over src/main/res + every main AAR's res/ and writes R.java for the app package and
     for every AAR package with a non-empty R.txt and every own package named on the command line
     (--extra-packages: their code uses R unqualified), plus the resource APK
     <build>/android/resources.ap_ that Robolectric loads (see test_config.properties).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*/>')
MACRO_RE = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
MACRO_REF_RE = re.compile(r"@macro/([A-Za-z0-9_.]+)")
# <attr format=".." name="android:x"/> inside a styleable: aapt sees a redefinition of android:x
FRAMEWORK_ATTR_FORMAT_RE = re.compile(
    r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")|<attr\s+(name="android:[^"]+")\s+format="[^"]*"')
# <dimen>30%</dimen>: aapt2 stores a fraction, aapt says "Fraction types not allowed"
FRACTION_DIMEN_RE = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>')
JAVADOC_RE = re.compile(r"[ \t]*/\*\*.*?\*/\n", re.S)
NEW_ID_RE = re.compile(r"@\+id/([A-Za-z0-9_.]+)")


def xml_files(res_dir, values):
    for sub in sorted(os.listdir(res_dir)):
        if sub.split("-")[0] == "values" and values or sub.split("-")[0] != "values" and not values:
            yield from sorted(glob.glob(os.path.join(res_dir, sub, "*.xml")))


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def fix_values(res_dirs):
    """Rewrite aapt2-only values syntax; collect and drop <macro> definitions."""
    macros = {}
    for res in res_dirs:
        for path in xml_files(res, values=True):
            text = read(path)
            new = ID_RE.sub(r'<item type="id" name="\1"/>', text)
            new = FRACTION_DIMEN_RE.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
            new = FRAMEWORK_ATTR_FORMAT_RE.sub(lambda m: "<attr " + (m.group(1) or m.group(2)), new)
            for name, value in MACRO_RE.findall(new):
                macros[name] = value.strip()
            new = MACRO_RE.sub("", new)
            if new != text:
                write(path, new)
    return macros


def expand_macros(res_dirs, macros):
    def resolve(value, depth=0):
        m = MACRO_REF_RE.fullmatch(value)
        return resolve(macros[m.group(1)], depth + 1) if m and depth < 20 else value

    def repl(m):
        return resolve(macros[m.group(1)]) if m.group(1) in macros else m.group(0)

    for res in res_dirs:
        for path in list(xml_files(res, True)) + list(xml_files(res, False)):
            text = read(path)
            if "@macro/" in text:
                write(path, MACRO_REF_RE.sub(repl, text))


def manifest_package(aar_dir):
    return ET.parse(os.path.join(aar_dir, "AndroidManifest.xml")).getroot().get("package")


def main():
    base, target, framework = (os.path.abspath(a) for a in sys.argv[1:4])
    aapt = os.environ.get("AAPT", "aapt")
    if shutil.which(aapt) is None:
        raise SystemExit("android_prep: '%s' not found (apt-get install -y aapt)" % aapt)
    out = os.path.join(target, "android")
    for sub in ("aars", "gen"):
        shutil.rmtree(os.path.join(out, sub), ignore_errors=True)
    gen = os.path.join(out, "gen")
    os.makedirs(gen)

    res_dirs, packages = [], list(sys.argv[4:])
    for scope, dest in (("main", "classes"), ("test", "test-classes")):
        dest = os.path.join(target, dest)
        for aar in sorted(glob.glob(os.path.join(target, "aar", scope, "*.aar"))):
            d = os.path.join(out, "aars", scope, os.path.basename(aar)[:-4])
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            for jar in [os.path.join(d, "classes.jar")] + sorted(glob.glob(os.path.join(d, "libs", "*.jar"))):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(dest)
            if scope != "main":
                continue
            res = os.path.join(d, "res")
            # the old support library's resources repeat androidx's with other attr formats, which
            # aapt refuses; androidx's copies serve both (their R classes are still generated)
            support = os.path.basename(aar).startswith("com.android.support.")
            if os.path.isdir(res) and os.listdir(res) and not support:
                res_dirs.append(res)
            r_txt = os.path.join(d, "R.txt")
            # the AAR's classes reference <its package>.R, which this build must generate
            if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
                package = manifest_package(d)
                if not package:
                    raise SystemExit("android_prep: %s has an R.txt but no package= in its "
                                     "AndroidManifest.xml" % os.path.basename(aar))
                packages.append(package)

    macros = fix_values(res_dirs)
    if macros:
        expand_macros(res_dirs, macros)

    # aapt resolves @id/x only if x was already created; aapt2 allows forward references
    # (e.g. material's layouts). Declaring every @+id up front fixes that.
    app_res = os.path.join(base, "src/main/res")
    ids = set()
    for res in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
        for path in xml_files(res, values=False):
            ids.update(NEW_ID_RE.findall(read(path)))
    ids_res = os.path.join(out, "ids-res")
    shutil.rmtree(ids_res, ignore_errors=True)
    if ids:
        os.makedirs(os.path.join(ids_res, "values"))
        write(os.path.join(ids_res, "values", "ids.xml"), "<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
        res_dirs = res_dirs + [ids_res]

    cmd = [aapt, "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", framework]
    # -S order is priority order: the app's res first, then the libraries
    for res in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    packages = [p for i, p in enumerate(packages) if p not in packages[:i]]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    cmd += ["-J", gen, "-F", os.path.join(out, "resources.ap_")]
    subprocess.run(cmd, check=True)
    # aapt's R.java files are mostly javadoc (a full copy per package); dropping it speeds up javac
    for path in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        write(path, JAVADOC_RE.sub("", read(path)))


if __name__ == "__main__":
    main()
