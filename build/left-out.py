#!/usr/bin/env python3
"""Recomputes the README's "Left out" list: compiles the tree in a build directory of its own.
usage: python3 build/left-out.py --dir /tmp/check-NAME [--quick] [--write-readme]
Compiles the whole tree into DIR (target dir of its own, so several can run at once). Files of the first commit that
do not compile are left out round by round (fresh each time, so files that now compile come back in); errors in
files that are NOT from the first commit (new files) stop the check and are printed: fix them.
--quick starts from README's left-out list instead of from nothing (faster; finds no file that newly compiles).
--own GLOB... : your files (paths or prefixes like src/main/java/com/prirero/android/models/); errors in new files
  that are not yours leave those files out of this private build (listed), errors in yours stop the check.
--test CLASS : after a green build, runs that test pattern (e.g. 'MeDocTest' or 'com.prirero.android.models.*Test').
--write-readme writes the resulting list into README.md (the lead only)."""
import re, subprocess, json, os, sys, argparse, tempfile
ap=argparse.ArgumentParser(); ap.add_argument('--dir',required=True); ap.add_argument('--quick',action='store_true')
ap.add_argument('--write-readme',action='store_true'); ap.add_argument('--own',nargs='*',default=None)
ap.add_argument('--test',default=None); a=ap.parse_args()
import fnmatch
def mine(f): return a.own is None or any(fnmatch.fnmatch('src/main/java/'+f,g) or fnmatch.fnmatch(f,g) or ('src/main/java/'+f).startswith(g) or f.startswith(g) for g in a.own)
ROOT=os.path.dirname(os.path.dirname(os.path.abspath(__file__))); os.chdir(ROOT)
T=os.path.abspath(a.dir); os.makedirs(T,exist_ok=True)
FIRST=subprocess.run(['git','rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]
first=set(subprocess.run(['git','ls-tree','-r','--name-only',FIRST,'src/main/java'],capture_output=True,text=True).stdout.split())
first={p[len('src/main/java/'):] for p in first}
def readme_list():
    s=open('README.md').read(); a_=s.index('## Left out'); b=s.index('\n## ',a_+5)
    return dict(re.findall(r'^- `src/main/java/([^`]*)`: ?(.*)$', s[a_:b], re.M))
left=readme_list() if a.quick else {}
others={}
SRC=T+'/sources/'
def reason(msg, sym):
    m=re.search(r"Unresolved reference '?(\w+)'?", msg); name=sym or (m.group(1) if m else None)
    names={os.path.splitext(os.path.basename(p))[0] for p in left}
    if name: return ('needs left-out `%s`' if name in names else 'needs missing `%s`') % name
    return msg.strip().rstrip('.')
lf=os.path.join(T,'left-out.txt')
for rnd in range(40):
    open(lf,'w').write(''.join('src/main/java/%s\n'%p for p in left))
    env=dict(os.environ, LEFT_OUT=lf)
    r=subprocess.run(['mvn','-B','-o','-q','compile','-Dbuild.dir='+T],capture_output=True,text=True,env=env)
    out=r.stdout+r.stderr; open(os.path.join(T,'last.log'),'w').write(out)
    if r.returncode==0: break
    new={}; bad=[]
    for m in re.finditer(r'While analysing '+re.escape(SRC)+r'(\S+?\.kt):', out):
        new.setdefault(m.group(1), ('Kotlin compiler stops on its unresolved types',None))
    for m in re.finditer(r'(?:\[ERROR\] |e: file://)'+re.escape(SRC)+r'(\S+?\.(?:java|kt)):\[?(\d+)[,:](\d+)\]? (.*)(?:\n(?:\[ERROR\])?\s+symbol:\s+\w+ (\S+))?', out):
        f=m.group(1)
        if f in first: new.setdefault(f,(m.group(4),m.group(5)))
        elif not mine(f): others.setdefault(f, m.group(4)); new.setdefault(f,('(new, not yours) '+m.group(4),m.group(5)))
        else: bad.append('%s:%s: %s %s'%(f,m.group(2),m.group(4),m.group(5) or ''))
    if bad:
        print('ERRORS IN NEW (non-first-commit) FILES; fix them:'); print('\n'.join(bad[:200])); sys.exit(1)
    if not new:
        print('unparsed failure, see', os.path.join(T,'last.log')); print(out[-4000:]); sys.exit(2)
    for k,v in new.items(): left[k]=reason(*v)
    print('round',rnd,'left out',len(left),flush=True)
if others: print('NEW FILES OF OTHERS THAT FAIL (left out of this private build):', sorted(others))
old=readme_list()
print('BUILD OK. first-commit files left out: %d (README says %d)'%(len(left),len(old)))
print('now compiling, listed in README:', sorted(set(old)-set(left)))
print('newly failing vs README:', sorted(set(left)-set(old)))
json.dump(left,open(os.path.join(T,'left-out.json'),'w'),indent=1)
if a.test:
    r=subprocess.run(['mvn','-B','-o','-q','test','-Dbuild.dir='+T,'-Dtest='+a.test,'-Dsurefire.failIfNoSpecifiedTests=false'],capture_output=True,text=True,env=dict(os.environ,LEFT_OUT=lf))
    out=r.stdout+r.stderr; open(os.path.join(T,'test.log'),'w').write(out)
    print('TESTS', 'PASSED' if r.returncode==0 else 'FAILED', '(log: %s)'%os.path.join(T,'test.log')); print(out[-6000:] if r.returncode else '')
if a.write_readme and not others:
    s=open('README.md').read(); a_=s.index('## Left out'); b=s.index('\n## ',a_+5)
    s=s[:a_]+'## Left out\n\nFiles of the first commit that do not compile yet, each with the first thing it lacks; `build/prepare.sh` leaves them out.\n\n'+'\n'.join('- `src/main/java/%s`: %s'%(p,r) for p,r in sorted(left.items()))+'\n'+s[b:]
    open('README.md','w').write(s)
