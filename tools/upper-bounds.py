#!/usr/bin/env python3
"""Reads `mvn dependency:tree -Dverbose` (maven-dependency-plugin 2.8) output on stdin and prints,
for every groupId:artifactId where Maven's nearest-wins picked a LOWER version than some library asked for,
a <dependencyManagement> entry pinning the highest requested version (what Gradle would pick)."""
import re, sys
from itertools import zip_longest
def vkey(v):
    return [(0, int(p)) if p.isdigit() else (1, p) for p in re.split(r'[.-]', v)]
seen = {}
chosen = {}
types = {}
for line in sys.stdin:
    line = line.replace('[INFO] ', '')
    m = re.search(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-]+):(compile|runtime|test|provided)', line)
    if not m: continue
    g, a, t, v, s = m.groups()
    ga = g + ':' + a
    types[ga] = t
    seen.setdefault(ga, set()).add(v)
    c = re.search(r'omitted for conflict with ([\w.\-]+)', line)
    if c:
        seen[ga].add(c.group(1)); chosen[ga] = c.group(1)
    elif 'omitted for duplicate' not in line and not line.strip().startswith('('):
        chosen.setdefault(ga, v)
for ga in sorted(seen):
    hi = max(seen[ga], key=vkey)
    if ga in chosen and vkey(chosen[ga]) < vkey(hi):
        g, a = ga.split(':')
        t = types[ga]
        tt = '\n        <type>aar</type>' if t == 'aar' else ''
        print(f'      <!-- {ga}: Maven picked {chosen[ga]}, highest requested {hi} -->')
        print(f'      <dependency>\n        <groupId>{g}</groupId>\n        <artifactId>{a}</artifactId>\n        <version>{hi}</version>{tt}\n      </dependency>')
