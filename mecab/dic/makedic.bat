#!/bin/sh
# Compiles a MeCab user dictionary for the checker (DictionaryMakerThread.updateMecabDictionary) with
# Debian's mecab-dict-index (mecab-utils), against the IPADIC of mecab/etc/mecabrc, all in UTF-8.
# $1 this folder (mecab/dic)  $2 user dictionary to write (user<id>.dic)  $3 its source (user<id>.csv:
# surface,left id,right id,cost,features... as MecabUserDictionaryMaker writes it).
# A CSV without entries gets the neutral user.csv of this folder (mecab-dict-index cannot build an
# empty one). The new dictionary replaces $2 only once complete; the compiler's messages go to
# user<id>.log (the Java code does not read this script's output).
sysdic=/var/lib/mecab/dic/ipadic-utf8
src=$3
[ -s "$src" ] || src=$1/user.csv
for mdi in "$MECAB_DICT_INDEX" /usr/lib/mecab/mecab-dict-index /usr/libexec/mecab/mecab-dict-index; do
  [ -x "$mdi" ] && break
done
"$mdi" -d "$sysdic" -u "$2.new" -f utf-8 -t utf-8 "$src" > "${3%.csv}.log" 2>&1 &&
  mv -f "$2.new" "$2" || { rm -f "$2.new"; echo "makedic: see ${3%.csv}.log" >&2; exit 1; }
