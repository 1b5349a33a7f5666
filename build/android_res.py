#!/usr/bin/env python3
"""Android part of the Maven build (called by pom.xml in generate-sources).

Maven puts no AAR on the class path, so this script:
  1. unpacks each AAR in target/aars (copied there by maven-dependency-plugin): its classes.jar
     goes into target/classes, its res/ into target/aar/<name>/res;
  2. runs Debian's aapt (v1) on src/main/res and the AAR resources against the framework of
     /usr/share/android-framework-res, which writes R.java for the app and every library package
     and the resource package that Robolectric loads;
  3. writes com/android/tools/test_config.properties for Robolectric;
  4. mirrors src/main/java, less the compiler excludes of pom.xml, into target/sources, which
     both compilers read, so that one list keeps a file out of both.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
aars = os.path.join(base, "target", "aars")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
unpacked = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
app_package = "com.pelvitix.laozi"
# packages that the app's own code imports R from, besides the manifest's package
app_r_packages = ["sgt.o8app", "sgt.o8app.main"]


def dedupe_attrs(xml):
    """aapt v1 refuses a format on an android: attr, an attr that a declare-styleable names twice
    (constraintlayout 2.x), and the newer <id> tag."""
    xml = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', xml)
    xml = re.sub(r"<id name=", '<item type="id" name=', xml)
    def one_styleable(m):
        seen = set()

        def one_attr(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'<attr name="([^"]+)"\s*/>', one_attr, m.group(0))
    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", one_styleable, xml, flags=re.S)


def unpack():
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        lib = os.path.join(unpacked, name[:-4])
        shutil.rmtree(lib, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            for entry in z.namelist():
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, lib)
                elif entry == "classes.jar":
                    z.extract(entry, lib)
        jar = os.path.join(lib, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    # its classes and the Java resources beside them (AppsFlyer reads its own)
                    if not entry.endswith("/") and not entry.startswith("META-INF/"):
                        z.extract(entry, classes)
        res = os.path.join(lib, "res")
        if os.path.isdir(res):
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                        p = os.path.join(root, f)
                        with open(p, encoding="utf-8") as fh:
                            xml = fh.read()
                        fixed = dedupe_attrs(xml)
                        if fixed != xml:
                            with open(p, "w", encoding="utf-8") as fh:
                                fh.write(fixed)
            res_dirs.append(res)
    return res_dirs, packages


# The first commit's R$ classes hold ids that compiled code carries as literals: aapt must give
# each defined resource of those names the same id (public.xml), and the types the same bytes.
PINNED_R = ["com/pelvitix/laozi/R$id.java", "com/pelvitix/laozi/R$string.java",
            "com/pelvitix/laozi/R$xml.java", "androidx/appcompat/R$string.java",
            "com/google/firebase/perf/R$raw.java", "com/google/firebase/perf/R$string.java"]
# anim's literal ids carry 0x01, but aapt v1 insists that attr is the first type.
TYPE_BYTES = {"array": 0x03, "color": 0x06, "dimen": 0x07, "drawable": 0x08,
              "id": 0x09, "layout": 0x0c, "raw": 0x0f, "string": 0x10, "style": 0x11, "xml": 0x13}


def defined_resources(res_dirs):
    """(type, name) of every resource in these res folders."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            path = os.path.join(res, folder)
            for f in os.listdir(path):
                if kind != "values":
                    found.add((kind, f.split(".")[0]))
                    continue
                with open(os.path.join(path, f), encoding="utf-8") as fh:
                    xml = fh.read()
                for tag, attrs in re.findall(r"<([a-z-]+)\b([^>]*?)/?>", xml):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    kind2 = re.search(r'\btype="([^"]+)"', attrs)
                    if not name or tag in ("enum", "flag", "public") or tag == "item" and not kind2:
                        continue
                    kind2 = kind2.group(1) if tag == "item" else tag
                    kind2 = {"string-array": "array", "integer-array": "array",
                             "declare-styleable": "styleable"}.get(kind2, kind2)
                    found.add((kind2, name.group(1)))
    return found


def write_public(res_dirs, out):
    """res-gen/values: the ids of the R$ files (ids.xml) and public.xml for defined resources."""
    pins, ids = {}, []
    src = os.path.join(base, "src/main/java")
    for rel in PINNED_R:
        kind = rel.split("$")[1][:-5]
        with open(os.path.join(src, rel), encoding="utf-8") as fh:
            for name, value in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", fh.read()):
                pins.setdefault((kind, name), int(value, 0))
                if kind == "id":
                    ids.append(name)
    defined = {(k, n.replace(".", "_")): n for k, n in defined_resources(res_dirs)}
    defined.update({("id", n): n for n in ids})
    used, lines = set(), []
    # ids that src/main/res pins itself (values/public_*.xml) for literal ids in the code
    own = os.path.join(base, "src/main/res/values")
    for f in os.listdir(own) if os.path.isdir(own) else []:
        with open(os.path.join(own, f), encoding="utf-8") as fh:
            for kind, name, value in re.findall(
                    r'<public type="([^"]+)" name="([^"]+)" id="(0x[0-9a-fA-F]+)"', fh.read()):
                used.add(int(value, 16))
                pins.pop((kind, name), None)
    for (kind, name), value in sorted(pins.items(), key=lambda kv: kv[1]):
        if (kind, name) in defined and value not in used and (value >> 16) & 0xff == TYPE_BYTES[kind]:
            used.add(value)
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined[(kind, name)], value))
    for kind, byte in TYPE_BYTES.items():
        if not any(v >> 16 & 0xff == byte for v in used):
            names = sorted(n for (k, _), n in defined.items() if k == kind)
            if names:
                lines.append('  <public type="%s" name="%s" id="0x7f%02x0fff"/>' % (kind, names[0], byte))
    values = os.path.join(out, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as fh:
        fh.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as fh:
        fh.write("<resources>\n%s\n</resources>\n"
                 % "\n".join('  <item type="id" name="%s"/>' % n for n in sorted(set(ids))))


def mirror_sources():
    with open(os.path.join(base, "pom.xml"), encoding="utf-8") as fh:
        excludes = set(re.findall(r"<exclude>([^<]+)</exclude>", fh.read()))
    src = os.path.join(base, "src/main/java")
    out = os.path.join(target, "sources")
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel not in excludes:
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy(os.path.join(src, rel), os.path.join(out, rel))


def main():
    mirror_sources()
    res_dirs, packages = unpack()
    res_gen = os.path.join(target, "res-gen")
    shutil.rmtree(res_gen, ignore_errors=True)
    app_res = os.path.join(base, "src/main/res")
    write_public([app_res] + res_dirs, res_gen)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted(set(app_r_packages + packages) - {app_package})
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-S", res_gen, "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", framework, "--extra-packages", ":".join(extra), "-F", apk]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
        fh.write("android_resource_apk=%s\n" % apk)
        fh.write("android_merged_assets=%s\n" % assets)
        fh.write("android_custom_package=%s\n" % app_package)


if __name__ == "__main__":
    main()
