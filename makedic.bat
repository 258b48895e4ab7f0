#!/bin/sh
# Compiles a JUMAN user dictionary for the JUMAN replacement (stubs/juman). DictionaryMakerThread
# copies this file to jumanDic<id>/makedic.bat and runs it with the start folder as working directory.
# $1 the folder jumanDic<id>, holding user.dic as KnpUserDictionaryMaker writes it (JUMAN entries in
#    Shift_JIS, UTF-8 on macOS): (名詞 (普通名詞 ((見出し語 語 よみ ヨミ)(読み よみ)(意味情報 "代表表記:語/よみ")) ))
# Writes $1/mecabuser.csv (mecab-jumandic CSV, one line per spelling: context id from jumandic's
# left-id.def, cost 20 for the word and 7000, a usual noun cost, for its other spellings) and compiles
# it into $1/mecabuser.dic, a MeCab user dictionary for mecab-jumandic-utf8 that stubs/juman takes
# with -u or JUMAN_STANDIN_USERDIC. Words of a class without a context id there (動詞, 形容詞 and
# 形容動詞 come without conjugation, 助詞/助動詞 are closed classes) are left out and named in
# $1/mecabuser.log, with the compiler's messages. No word left: mecabuser.dic is removed.
# Exit 0, or 1 on failure.
jumandefs=/usr/share/mecab/dic/juman
jumandic=/var/lib/mecab/dic/juman-utf8
for mdi in "$MECAB_DICT_INDEX" /usr/lib/mecab/mecab-dict-index /usr/libexec/mecab/mecab-dict-index; do
  [ -x "$mdi" ] && break
done
log=$1/mecabuser.log
python3 - "$1/user.dic" "$jumandefs/left-id.def" "$1/mecabuser.csv" > "$log" 2>&1 <<'PY' || exit 1
import csv, re, sys
src, leftid, out = sys.argv[1:4]
ids = {}
with open(leftid, encoding="utf-8", errors="replace") as f:  # a few lines are cut mid-character
    for line in f:
        n, _, feat = line.rstrip("\n").partition(" ")
        ids.setdefault(feat, n)
data = open(src, "rb").read()
try:
    text = data.decode("utf-8")
except UnicodeDecodeError:
    text = data.decode("shift_jis", "replace")
# JUMAN dictionary syntax: nested lists of atoms and "strings"; ';' starts a comment.
stack = [[]]
for tok in re.findall(r'"(?:[^"\\]|\\.)*"|;[^\n]*|[()]|[^\s()";]+', text):
    if tok == "(":
        stack.append([])
    elif tok == ")":
        if len(stack) > 1:
            done = stack.pop()
            stack[-1].append(done)
    elif not tok.startswith(";"):
        stack[-1].append(tok.strip('"') if tok.startswith('"') else tok)
KEYS = ("見出し語", "読み", "意味情報", "活用型")
def props(x, found):
    if isinstance(x, list):
        if x and x[0] in KEYS:
            found.setdefault(x[0], x[1:])
        else:
            for y in x:
                props(y, found)
    return found
rows = []
for form in stack[0]:
    if not isinstance(form, list) or not form or not isinstance(form[0], str):
        continue
    pos, rest, sub = form[0], form[1:], "*"
    if len(rest) == 1 and isinstance(rest[0], list) and rest[0] and isinstance(rest[0][0], str) \
            and rest[0][0] not in KEYS:
        sub = rest[0][0]
    p = props(rest, {})
    words = []
    for w in p.get("見出し語", []):
        w = w[0] if isinstance(w, list) and w else w
        if isinstance(w, str) and w and w not in words:
            words.append(w)
    if not words:
        continue
    feat = [pos, sub, "*", "*"]
    cid = ids.get(",".join(feat) + ",*")
    if cid is None or "活用型" in p:
        print("left out (no context id for %s): %s" % (",".join(feat), words[0]))
        continue
    yomi = p.get("読み", [words[0]])[0]
    info = " ".join(i for i in p.get("意味情報", []) if isinstance(i, str)) or "*"
    for k, w in enumerate(words):
        rows.append([w, cid, cid, 20 if k == 0 else 7000] + feat + [w, yomi, info])
with open(out, "w", encoding="utf-8", newline="") as f:
    csv.writer(f, lineterminator="\n").writerows(rows)
print("%d line(s) in %s" % (len(rows), out))
PY
if [ ! -s "$1/mecabuser.csv" ]; then
  rm -f "$1/mecabuser.dic"; exit 0
fi
"$mdi" -d "$jumandic" -u "$1/mecabuser.dic.new" -f utf-8 -t utf-8 "$1/mecabuser.csv" >> "$log" 2>&1 &&
  mv -f "$1/mecabuser.dic.new" "$1/mecabuser.dic" || { rm -f "$1/mecabuser.dic.new"; exit 1; }
