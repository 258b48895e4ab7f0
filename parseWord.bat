#!/bin/sh
# Runs JUMAN for the word analysis (ExtractWordParser: SendWordParse, SendSearchKeyParse,
# SendQuestionParse): JUMAN lines and an EOS per input line, no "@ " lines (-b).
# $1 start folder  $2 input text  $3 JUMAN output
cd "$1" || exit 1
juman/juman.exe -b < "$2" > "$3"
