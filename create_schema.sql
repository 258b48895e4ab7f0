-- create_schema.sql: the PostgreSQL tables the checker server reads and writes (database
-- "specchecker"). The Java code creates no table itself, so load this once, as the role the
-- server connects with (default "specchecker"), before the server first runs:
--
--   psql -h 127.0.0.1 -U specchecker -d specchecker -v ON_ERROR_STOP=1 -f create_schema.sql
--
-- Safe to load again: every table is created only if it is missing. Column types follow the
-- JDBC setters/getters in io/db/*.java: strings are varchar/text, setInt/getInt is integer,
-- setFloat/getFloat is real, setTimestamp/getTimestamp (and the TO_TIMESTAMP comparisons) are
-- timestamp. No statement relies on a key or an index, so there are none.
-- Dictionary rows are loaded separately from create_initialdata.sql (DictionaryReaderWriter.reset).

-- Registered documents (TargetfileReaderWriter).
CREATE TABLE IF NOT EXISTS targetfile (
    fileid      varchar,
    name        text,       -- file path on the client
    tags        text,       -- ",tag1,tag2,"
    savename    text,       -- saved original file
    extractname text,       -- extracted text file
    clientip    varchar,
    clientaccount varchar,
    mapinfo     text,       -- LocationMappingTable.toXML()
    entrytime   timestamp
);

-- Check results (CheckResultReaderWriter, DBManager).
CREATE TABLE IF NOT EXISTS checkresult (
    checkid          varchar,
    fileid           varchar,
    saveflag         integer,   -- 1: kept, 0: temporary
    clientip         varchar,
    clientaccount    varchar,
    requesttime      timestamp,
    checktime        timestamp,
    checkitems       text,      -- "101,102"
    checkparams      text,      -- "key:value,key:value"
    ambiguouse       real,
    clearlynum       integer,
    simplicitynum    integer,
    integritynum     integer,
    inconsistencynum integer,
    linenum          integer,
    wordnum          integer,
    characternum     integer,
    warnnum          integer,
    confirmnum       integer,
    recommendnum     integer,
    detailresult     text       -- CheckResult.toXML()
);

-- Dictionary headers (DictionaryReaderWriter). type (DocCheckerDictionary constants): 1 buzzword,
-- 2 analyser (KNP/MeCab) user words, 3 const words, 4 improper words, 5 colloquial styles,
-- 6 flick words, 7 formal definitions, 8 term words, 9 predicates.
CREATE TABLE IF NOT EXISTS dictionary (
    id   varchar,   -- type prefix + yyyyMMddHHmmss, e.g. buzzwordd20240401090000
    type integer,
    name varchar
);

-- Edit locks on dictionaries (DictionaryReaderWriter, DBManager).
CREATE TABLE IF NOT EXISTS dictionarylock (
    id            varchar,
    account       varchar,   -- client IP address of the lock holder
    locktime      timestamp,
    lastchecktime timestamp
);

-- Word lists of dictionary types 1, 3, 4 and 5.
CREATE TABLE IF NOT EXISTS dictionaryitem (
    id   varchar,
    word text
);

-- Word-to-word maps of dictionary types 6 (flick words) and 8 (term words).
CREATE TABLE IF NOT EXISTS mappeddictionaryitem (
    id        varchar,
    word      text,
    otherword text
);

-- Analyser user words of dictionary type 2.
CREATE TABLE IF NOT EXISTS worddictionaryitem (
    id   varchar,
    word text,
    type integer,   -- part-of-speech number, 1..33 (KnpUserDictionaryMaker.TYPE_MAINCATEGORY)
    yomi text       -- reading in hiragana
);

-- Formal definitions of dictionary type 7. "restrict" is left unquoted, as in the Java SQL.
CREATE TABLE IF NOT EXISTS formaldictionaryitem (
    id         varchar,
    word       text,
    type       text,
    formaldef  text,
    initialval text,
    restrict   text,
    memo       text
);

-- Predicates of dictionary type 9.
CREATE TABLE IF NOT EXISTS predicatedictionaryitem (
    id          varchar,
    word        text,
    yomi        text,
    category    text,
    subject     text,
    additional  text,
    wokaku      text,
    wotype      integer,
    woneed      integer,
    nikaku      text,
    nitype      integer,
    nineed      integer,
    example     text,
    examplememo text,
    otherjyosi  text,
    memo        text,
    synonym     text,
    antonym     text
);

-- Check-item index to check-parameter list (IndexAndCheckParamMapperReaderWriter); when it is
-- empty the built-in default map is used.
CREATE TABLE IF NOT EXISTS indexandcheckparammap (
    id        integer,
    paramlist text      -- "201,202"
);
