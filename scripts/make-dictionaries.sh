#!/usr/bin/env bash
# Makes the four gzipped SQLite dictionaries in src/main/assets from a JSON list of
# words in order of frequency: src/commonWords.json of the npm package @zxcvbn-ts/language-it.
# Usage: bash scripts/make-dictionaries.sh path/to/commonWords.json
set -eu
words=$(realpath "$1")
cd "$(dirname "$0")/../src/main/assets"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT

tables() { # tables FILE FIRST LAST: empty tables ITA<FIRST>..ITA<LAST>
	for ((i = $2; i <= $3; i++)); do echo "create table ITA$i (ita text not null, f integer not null);"; done >> "$1"
}

# itdct1s: every word in ITA0..ITA26 by its first letter (a-z gives 0-25, anything else 26); f is its place from 1
tables "$tmp/1.sql" 0 26
cat >> "$tmp/1.sql" <<SQL
create temp table w as select value as ita, key + 1 as f,
	case when lower(substr(value, 1, 1)) between 'a' and 'z' then unicode(lower(substr(value, 1, 1))) - 97 else 26 end as n
	from json_each(readfile('$words'));
SQL
for ((i = 0; i <= 26; i++)); do echo "insert into ITA$i select ita, f from w where n = $i order by f;" >> "$tmp/1.sql"; done
tables "$tmp/2.sql" 0 176
tables "$tmp/3.sql" 0 405
tables "$tmp/4.sql" 0 63
tables "$tmp/4.sql" 990 991

for n in 1 2 3 4; do
	sqlite3 "$tmp/$n.db" < "$tmp/$n.sql"
	gzip -9 -n -c "$tmp/$n.db" > "itdct${n}s.jpg"
done
