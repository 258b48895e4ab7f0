#!/bin/sh
# Runs MeCab and CaboCha on one document for the checker (DocumentChecker.analyzeMecab).
# $1 start folder  $2 input text  $3 MeCab output  $4 CaboCha output  $5 MeCab settings file in mecab/etc
cd "$1" || exit 1
mecab/bin/mecab.exe -b 1048576 -r "mecab/etc/$5" -o "$3" "$2" || exit $?
mecab/bin/cabocha.exe -o "$4" "$3"
