#!/bin/sh
# Runs JUMAN and then KNP on a few lines for the checker (DocumentChecker.analyzeJumanKnp,
# PredicateItemMaker.analyzeJumanKnp). One input line = one sentence = one EOS in both outputs.
# $1 start folder  $2 input text  $3 JUMAN output  $4 KNP output  $5 withana|noana (optional, not used)
cd "$1" || exit 1
juman/juman.exe < "$2" > "$3" || exit $?
knp/knp.exe < "$3" > "$4"
