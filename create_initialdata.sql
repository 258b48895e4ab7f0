-- create_initialdata.sql: the initial dictionaries of the checker server.
--
-- DictionaryReaderWriter.reset() (GUI "reset DB") reads this file from the server's working
-- directory (user.dir), after deleting every row of dictionary, dictionaryitem,
-- mappeddictionaryitem, worddictionaryitem, formaldictionaryitem and predicatedictionaryitem.
-- Only lines that start with "INSERT INTO" are executed, each line as one whole statement, so:
--   * keep each INSERT on one line, starting in the first column;
--   * any other line (like this one) is ignored and may be a comment.
-- The file is read in UTF-8 on macOS and in the platform charset elsewhere (UTF-8 under a
-- UTF-8 locale, or on Java 18 and later). It also loads by hand after create_schema.sql:
--   psql -h 127.0.0.1 -U specchecker -d specchecker -v ON_ERROR_STOP=1 -f create_initialdata.sql
-- (by hand it only adds rows; it does not delete the old ones as reset() does).
--
-- Dictionary ids are the type prefix (DictionaryReaderWriter.IDPREFIX_) plus yyyyMMddHHmmss, as
-- saveNew makes them. Types (DocCheckerDictionary):
--   1 buzzwordd   buzzword (ambiguous) words   -> dictionaryitem (id, word)
--   2 basetoold   analyser user words          -> worddictionaryitem (id, word, type, yomi)
--   3 constd      const (qualitative) words    -> dictionaryitem
--   4 improperd   improper words               -> dictionaryitem
--   5 colloquiald colloquial styles            -> dictionaryitem
--   6 flickd      flick (spelling variant) words: word -> comma-separated variants
--                                              -> mappeddictionaryitem (id, word, otherword)
--   7 formald     formal definitions           -> formaldictionaryitem
--   8 termd       term words: term -> meaning  -> mappeddictionaryitem
--   9 predicated  predicates                   -> predicatedictionaryitem

-- 1: buzzword (ambiguous words) dictionary
INSERT INTO dictionary (id, type, name) VALUES ('buzzwordd20240401090001', 1, '曖昧語辞書');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '適切');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '十分');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '可能な限り');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '適宜');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', 'なるべく');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '必要に応じて');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '基本的に');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '速やかに');
INSERT INTO dictionaryitem (id, word) VALUES ('buzzwordd20240401090001', '柔軟に');

-- 2: analyser user dictionary (type: 1 普通名詞, 2 サ変名詞, 3 固有名詞; yomi in hiragana)
INSERT INTO dictionary (id, type, name) VALUES ('basetoold20240401090002', 2, '解析ユーザ辞書');
INSERT INTO worddictionaryitem (id, word, type, yomi) VALUES ('basetoold20240401090002', '自車', 1, 'じしゃ');
INSERT INTO worddictionaryitem (id, word, type, yomi) VALUES ('basetoold20240401090002', '車速', 1, 'しゃそく');
INSERT INTO worddictionaryitem (id, word, type, yomi) VALUES ('basetoold20240401090002', '先行車', 1, 'せんこうしゃ');
INSERT INTO worddictionaryitem (id, word, type, yomi) VALUES ('basetoold20240401090002', '誤発進', 2, 'ごはっしん');

-- 3: const (qualitative) words dictionary
INSERT INTO dictionary (id, type, name) VALUES ('constd20240401090003', 3, '定性語辞書');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '速い');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '遅い');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '大きい');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '小さい');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '多い');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', '少ない');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', 'しばらく');
INSERT INTO dictionaryitem (id, word) VALUES ('constd20240401090003', 'およそ');

-- 4: improper words dictionary
INSERT INTO dictionary (id, type, name) VALUES ('improperd20240401090004', 4, '不適切語辞書');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '絶対に');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '完全に');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '永久に');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '万全');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '無制限');
INSERT INTO dictionaryitem (id, word) VALUES ('improperd20240401090004', '100%');

-- 5: colloquial styles dictionary
INSERT INTO dictionary (id, type, name) VALUES ('colloquiald20240401090005', 5, '口語表現辞書');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'ちゃんと');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'やっぱり');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'すごく');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'ちょっと');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'いっぱい');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'なので');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'だけど');
INSERT INTO dictionaryitem (id, word) VALUES ('colloquiald20240401090005', 'みたいな');

-- 6: flick words dictionary (word -> comma-separated variants, no spaces)
INSERT INTO dictionary (id, type, name) VALUES ('flickd20240401090006', 6, '揺れ語辞書');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('flickd20240401090006', 'サーバ', 'サーバー');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('flickd20240401090006', 'ユーザ', 'ユーザー');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('flickd20240401090006', 'ドライバ', 'ドライバー');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('flickd20240401090006', 'インタフェース', 'インターフェース,インターフェイス');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('flickd20240401090006', '引き渡し', '引渡し,引渡');

-- 7: formal definitions dictionary (word, type, formaldef, initialval, restrict, memo)
INSERT INTO dictionary (id, type, name) VALUES ('formald20240401090007', 7, '形式定義辞書');
INSERT INTO formaldictionaryitem (id, word, type, formaldef, initialval, restrict, memo) VALUES ('formald20240401090007', '車速', '変数', 'VehicleSpeed', '0', '0～300', '車両の走行速度[km/h]');
INSERT INTO formaldictionaryitem (id, word, type, formaldef, initialval, restrict, memo) VALUES ('formald20240401090007', '警告灯', '変数', 'WarningLamp', 'OFF', 'ON,OFF', 'メータ内の警告灯の状態');
INSERT INTO formaldictionaryitem (id, word, type, formaldef, initialval, restrict, memo) VALUES ('formald20240401090007', '制限速度', '定数', 'SPEED_LIMIT', '100', '', '制限速度[km/h]');

-- 8: term words dictionary (term -> meaning; runs of spaces in the meaning become a full-width space on load)
INSERT INTO dictionary (id, type, name) VALUES ('termd20240401090008', 8, '統一用語辞書');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('termd20240401090008', '車速', '車両の走行速度');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('termd20240401090008', '自車', '本システムを搭載した車両');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('termd20240401090008', '先行車', '自車の前方を同じ方向に走行する車両');
INSERT INTO mappeddictionaryitem (id, word, otherword) VALUES ('termd20240401090008', 'ECU', '電子制御ユニット');

-- 9: predicates dictionary (wotype/nitype: 0 none, 1 person, 2 thing, 3 both; woneed/nineed: 1 required, 2 optional, 0 unset)
INSERT INTO dictionary (id, type, name) VALUES ('predicated20240401090009', 9, '述語辞書');
INSERT INTO predicatedictionaryitem (id, word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym) VALUES ('predicated20240401090009', '表示する', 'ひょうじする', '動詞', 'が', '', 'を', 2, 1, 'に', 2, 2, '警告をメータに表示する', '警告をメータに表示する', '', '', '示す', '非表示にする');
INSERT INTO predicatedictionaryitem (id, word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym) VALUES ('predicated20240401090009', '通知する', 'つうちする', '動詞', 'が', '', 'を', 2, 1, 'に', 1, 1, '異常をドライバに通知する', '異常をドライバに通知する', '', '', '知らせる', '');
INSERT INTO predicatedictionaryitem (id, word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym) VALUES ('predicated20240401090009', '停止する', 'ていしする', '動詞', 'が', '', 'を', 2, 2, '', 0, 0, 'モータを停止する', 'モータを停止する', '', '', '止める', '開始する');
