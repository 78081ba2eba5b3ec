#!/usr/bin/env python3
"""Pins every resource that src/main/res holds to the value the hand-written R.java gives it.

Writes target/public-res/values/public.xml and ids.xml, which aapt reads as an overlay.
A resource in res/ that R.java does not list is an error: add it to R.java first.
"""
import os, re, sys
import xml.etree.ElementTree as ET

base = os.path.dirname(os.path.abspath(__file__))
res = os.path.join(base, "res")
out = os.path.join(base, "..", "..", "target", "public-res", "values")

text = open(os.path.join(base, "java", "com", "zalbetra", "view", "R.java"), encoding="utf-8").read()
r = {}
for cls in re.finditer(r"static final class (\w+) \{(.*?)\n\s*\}", text, re.S):
	for m in re.finditer(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", cls.group(2)):
		r.setdefault(cls.group(1), {})[m.group(1)] = m.group(2)

held = set()
for d in sorted(os.listdir(res)):
	kind = d.split("-")[0]
	path = os.path.join(res, d)
	if not os.path.isdir(path):
		continue
	for f in sorted(os.listdir(path)):
		if kind != "values":
			held.add((kind, f.split(".")[0]))
			continue
		for e in ET.parse(os.path.join(path, f)).getroot():
			name, tag = e.get("name"), e.tag
			if name is None:
				continue
			if tag == "declare-styleable":
				held.update(("attr", a.get("name")) for a in e if not a.get("name").startswith("android:"))
				continue
			tag = {"item": e.get("type"), "string-array": "array", "integer-array": "array"}.get(tag, tag)
			held.add((tag, name))

public, missing = [], []
for kind, name in sorted(held):
	value = r.get(kind, {}).get(name.replace(".", "_"))
	if value is None:
		missing.append("%s/%s" % (kind, name))
	else:
		public.append('\t<public type="%s" name="%s" id="%s" />' % (kind, name, value))
for name in sorted(r.get("id", {})):
	if ("id", name) not in held:
		public.append('\t<public type="id" name="%s" id="%s" />' % (name, r["id"][name]))
if missing:
	sys.exit("not in R.java: " + ", ".join(missing))

os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "public.xml"), "w") as f:
	f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
with open(os.path.join(out, "ids.xml"), "w") as f:
	f.write("<resources>\n%s\n</resources>\n" % "\n".join(
		'\t<item type="id" name="%s" />' % n for n in sorted(r.get("id", {})) if ("id", n) not in held))
