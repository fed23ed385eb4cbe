#!/usr/bin/env python3
"""The Android resource step of the Maven build (see pom.xml).

For each AAR copied to TARGET/aar/{main,test}: its classes (and bundled jars) are unpacked onto the
classpath (TARGET/classes, or TARGET/test-classes for test AARs), each Kotlin module table under a
name of its own; its res/ is copied and rewritten where Debian's aapt (aapt1) can't read it. Then
one aapt run writes R.java for the app and every library package, and TARGET/resources.ap_.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
libres = os.path.join(target, 'aar', 'res')
gen = os.path.join(target, 'generated-sources', 'r')
ids_dir = os.path.join(target, 'aar', 'ids')
assets_dir = os.path.join(target, 'aar', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_jar(data, dest, name):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('/'):
                continue
            out = entry
            if entry.startswith('META-INF/') and entry.endswith('.kotlin_module'):
                out = 'META-INF/%s-%s' % (name, os.path.basename(entry))
            elif entry.startswith('META-INF/'):
                continue
            path = os.path.join(dest, out)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(entry))


def fix_xml(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def attr(m):
        tag = m.group(0)
        return re.sub(r'\s+format="[^"]*"', '', tag) if 'name="android:' in tag else tag

    def styleable(m):
        return re.sub(r'<attr\b[^>]*>', attr, m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def main():
    shutil.rmtree(libres, ignore_errors=True)
    shutil.rmtree(assets_dir, ignore_errors=True)
    packages, res_dirs = [], []
    for scope, dest in (('main', 'classes'), ('test', 'test-classes')):
        classes = os.path.join(target, dest)
        os.makedirs(classes, exist_ok=True)
        for aar in sorted(glob.glob(os.path.join(target, 'aar', scope, '*.aar'))):
            name = os.path.basename(aar)[:-4]
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        unpack_jar(z.read(entry), classes, name + '-' + os.path.basename(entry)[:-4])
                if scope == 'test':
                    continue
                manifest = z.read('AndroidManifest.xml').decode('utf-8')
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
                for entry in [e for e in z.namelist() if e.startswith('assets/') and not e.endswith('/')]:
                    path = os.path.join(assets_dir, entry[len('assets/'):])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(z.read(entry))
                res = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
                if not res:
                    continue
                out = os.path.join(libres, name)
                for entry in res:
                    path = os.path.join(out, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(entry)
                    if entry.endswith('.xml'):
                        data = fix_xml(data.decode('utf-8')).encode('utf-8')
                    with open(path, 'wb') as f:
                        f.write(data)
                res_dirs.append(os.path.join(out, 'res'))

    # Layouts may name @id/x before any @+id/x: declare every such id once.
    app_res = os.path.join(root, 'src', 'main', 'res')
    ids = set()
    for d in res_dirs + [app_res]:
        for xml in glob.glob(os.path.join(d, '*', '*.xml')):
            with open(xml, encoding='utf-8') as f:
                ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', f.read()))
    os.makedirs(os.path.join(ids_dir, 'values'), exist_ok=True)
    with open(os.path.join(ids_dir, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
        f.write('</resources>\n')

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '--auto-add-overlay', '-m', '-J', gen,
               '-M', os.path.join(root, 'src', 'main', 'AndroidManifest.xml')]
    for d in [app_res] + res_dirs + [ids_dir]:
        if os.path.isdir(d):
            command += ['-S', d]
    if os.path.isdir(assets_dir):
        command += ['-A', assets_dir]
    command += ['-I', FRAMEWORK, '--extra-packages', ':'.join(sorted(set(packages))),
                '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(command, check=True)


if __name__ == '__main__':
    main()
