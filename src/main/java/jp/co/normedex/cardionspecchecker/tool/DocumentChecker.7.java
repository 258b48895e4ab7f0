package jp.co.normedex.cardionspecchecker.tool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/*
 * Cardion文書チェッカー
 */
public class DocumentChecker implements Runnable {
    boolean debugMode_ = false;
        
    // for all sentence
    int lineCounter_;
    
    // 文の文字数上限
    int sentenceLimit_ = 100;

    // フェーズの文字数上限
    int phaseLimit_ = 50;

    // 「場合」の条件の文字数上限
    int conditionCasePartLimit_ = 50;

    // 時間の条件
    int conditionTimePartLimit_ = 50;

    // フェーズ内の助詞の数
    int particleLimit_ = 8;

    // 特定格(助詞)の繰り返し
    int particleRepeatLimit_ = 5;

    // 複雑係り受け
    int kakariCountLimit_ = 10;

    // 遠距離係り受け
    int kakariDistanceLimit_ = 8;

    // 全体に対する同一行の位置
    private int lineOffset_;

    // 条件文
    ArrayList<String> findCasePart_;
    ArrayList<String> findTimePart_;

    CheckResult checkResult_ = null;

    // 現在行で検出したエラー番号
    ArrayList<Integer> currentLineError_;


    boolean findWarnComplex_;

    /**
     * Runs the readability checks on one parsed line and returns the line split into phases; each
     * rule adds its hits to checkResult_ and its number to currentLineError_, and is only run when
     * doCheck passes for that number.
     */
    private ArrayList<String> checkReadability(KNPResult linedata, TreeModel model){
        String origSentence = "";
        int totalcounter = 0;
        int conditionpartcounter = 0;
        int lastPartNo = linedata.getParts().size() - 1;
        System.out.println(" check readability LineNo[" + lineCounter_ + "] and partsNum[" + lastPartNo + "]");        
        String[] partsstr = new String[lastPartNo + 1];
        int[] nextpartIdx = new int[lastPartNo + 1];

        // ノ格の繰り返し
        int[] nokakuNum = new int[lastPartNo + 1];
        // ヲ格の繰り返し
        int[] wokakuNum = new int[lastPartNo + 1];
        // 「たり」の繰り返し
        int[] tariNum = new int[lastPartNo + 1];
        // 係り受け先単位の助詞の数
        int[] particleNum = new int[lastPartNo + 1];

        // 助詞の数(フェーズ単位)
        int[] particleNum2 = new int[lastPartNo + 1];

        // 直前の助詞の種別
        int[] lastParticle = new int[lastPartNo + 1];

        // 係り受け元の数
        int[] kakariCount = new int[lastPartNo + 1];
        ArrayList[] kakariSrc = new ArrayList[lastPartNo + 1];
        // 2重否定：重要なのはPARTSのID値
        ArrayList[] doubleNegativeErrorMsgs = new ArrayList[lastPartNo + 1];
        ArrayList[] doubleNegativeParts = new ArrayList[lastPartNo + 1];        
        ArrayList[] doubleNegativePartsIds = new ArrayList[lastPartNo + 1];

        // 冗長表現：重要なのはPARTSのID値
        ArrayList[] redundantPhaseErrorMsgs = new ArrayList[lastPartNo + 1];
        ArrayList[] redundantPhaseParts = new ArrayList[lastPartNo + 1];
        ArrayList[] redundantPhasePartsIds = new ArrayList[lastPartNo + 1];

        int particleTypeOther = 0;
        int particleTypeNo = 1;
        int particleTypeWo = 2;
        int particleTypeTari = 3;

        for(int i=0;i<partsstr.length;i++){
            partsstr[i] = "";
            nextpartIdx[i] = -1;
            nokakuNum[i] = 0;
            wokakuNum[i] = 0;
            tariNum[i] = 0;
            particleNum[i] = 0;
            particleNum2[i] = 0;
            lastParticle[i] = 0;
            kakariCount[i] = 1;
            kakariSrc[i] = new ArrayList();
            doubleNegativeErrorMsgs[i] = new ArrayList();
            doubleNegativeParts[i] = new ArrayList();
            doubleNegativePartsIds[i] = new ArrayList();
            redundantPhaseErrorMsgs[i] = new ArrayList();
            redundantPhaseParts[i] = new ArrayList();
            redundantPhasePartsIds[i] = new ArrayList();
        }

        ArrayList<String> phases = new ArrayList<String>();
        ArrayList<Integer> phasesEndIds = new ArrayList<Integer>();
        StringBuilder builder = new StringBuilder();
        int particleCount = 0;

        // 二重否定の検出結果
        ArrayList<String> findnparts = new ArrayList<String>();
        ArrayList<ArrayList<Integer> > findnpartsids = new ArrayList<ArrayList<Integer> >();

        // 冗長表現の検出結果
        ArrayList<String> findrparts = new ArrayList<String>();
        ArrayList<ArrayList<Integer> > findrpartsids = new ArrayList<ArrayList<Integer> >();

        HashMap<KNPParts, KNPParts> kakariDistResult = new HashMap<KNPParts, KNPParts>();
        HashMap<KNPParts, Integer> partsOffset  = new HashMap<KNPParts, Integer>();
        ArrayList[] partsPhaseMap = new ArrayList[linedata.getParts().size()];
        for(int i=0;i<partsPhaseMap.length;++i){
            partsPhaseMap[i] = new ArrayList<KNPParts>();
        }
                
        
        // 一文の情報
        ArrayList<ArrayList<Integer> > sentencepartsids = new ArrayList<ArrayList<Integer> >();
        
        // 文の文字列
        ArrayList<String> sentences = new ArrayList<String>();

        // 一文の情報
        ArrayList<Integer> nowpartsids = new ArrayList<Integer>();

        // 一文の表層文字列
        StringBuilder sbuilder = new StringBuilder();

        int nowidx = 0;
        
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()){
            KNPParts nowpart = piter.next();
            partsOffset.put(nowpart, origSentence.length());
            // phases.size() is the index of the phase still being built, so each part is filed
            // under the phase it will end up in; this has to happen before the phase split at the
            // bottom of the loop adds the current phase.
            partsPhaseMap[phases.size()].add(nowpart);
            
            String nowword = nowpart.getWord();
            String type = nowpart.getType();

            // 文単位で分割
            sbuilder.append(nowword);
            nowpartsids.add(nowidx);        
            if(nowword.endsWith("。")||nowword.endsWith("．")||nowword.endsWith("｡")){
                sentencepartsids.add(nowpartsids);
                sentences.add(sbuilder.toString());
                nowpartsids = new ArrayList<Integer>();
                sbuilder = new StringBuilder();
            }

            // 文字数
            totalcounter += nowword.length();

            origSentence += nowword;

            // 末尾の句点を除く
            String tmpword = StringUtility.cutPeriod(nowword);

            // 二重否定の検出
            findnparts.clear();
            findnpartsids.clear();
            ArrayList<String> findnmsg = checkDoubleNegative(nowpart, kakariSrc[nowidx], findnparts, findnpartsids);

            // 冗長表現の検出
            findrparts.clear();
            findrpartsids.clear();
            ArrayList<String> findrmsg = checkRedundantExpression(nowpart, kakariSrc[nowidx], findrparts, findrpartsids);
            
            partsstr[nowidx] += nowword;
            particleNum[nowidx] += nowpart.countParticle();
            particleNum2[phases.size()] += nowpart.countParticle();            

            if(type.equals("ノ格")){
                // A run of the same particle survives only once it reaches 2; a single hit is
                // dropped when a different kind comes next. Runs of 2 or more are kept and keep
                // adding up.
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
                
                nokakuNum[nowidx]++;
                lastParticle[nowidx] = particleTypeNo;
            }else if(type.equals("ヲ格")){
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
                
                wokakuNum[nowidx]++;
                lastParticle[nowidx] = particleTypeWo;
            }else if(tmpword.endsWith("たり")){
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }

                tariNum[nowidx]++;
                lastParticle[nowidx] = particleTypeTari;
            }else{
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
            }

            int kakariNo = nowpart.getKakariIndex();
            int skipnum = countSkipDistance(linedata, nowidx, kakariNo);


            // Flags a long-distance dependency when the gap to the head part exceeds the limit
            // less the parts countSkipDistance returns; with limit 8 and skipnum 2, a part at
            // index 3 pointing at index 10 is flagged (7 > 6). The size test keeps get() inside
            // the list.
            if(((kakariNo - nowidx) > (kakariDistanceLimit_ - skipnum))&&(linedata.getParts().size()>kakariNo)){
                kakariDistResult.put(nowpart, linedata.getParts().get(kakariNo));
            }
            
            // ----------------------
            // 係り受けの情報
            // ----------------------
            if((kakariNo != lastPartNo)&&(kakariNo>=0)){
                // 次の場所を変更
                nextpartIdx[nowidx] = kakariNo;
                
                // partsstrを係り受け先に付け替え
                partsstr[kakariNo] += partsstr[nowidx];
                // Clearing the source slot means a non-empty partsstr later marks a part that
                // heads a chain, and the later loops report only those.
                partsstr[nowidx] = "";

                nokakuNum[kakariNo] += nokakuNum[nowidx];
                nokakuNum[nowidx] = 0;
                
                wokakuNum[kakariNo] += wokakuNum[nowidx];
                wokakuNum[nowidx] = 0;

                tariNum[kakariNo] += tariNum[nowidx];
                tariNum[nowidx] = 0;                

                particleNum[kakariNo] += particleNum[nowidx];
                particleNum[nowidx] = 0;                
                
                // kakariCount starts at 1 per part and is not cleared at the source, so the head
                // holds the size of its whole subtree; 203 fires once that size reaches
                // kakariCountLimit_ (10 by default).
                kakariCount[kakariNo] += kakariCount[nowidx];

                // 係り受け元の一覧を追加
                kakariSrc[kakariNo].add(nowpart);

                // 係り元の結果を引き継ぐ
                doubleNegativeErrorMsgs[kakariNo].addAll(doubleNegativeErrorMsgs[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativeErrorMsgs[kakariNo].addAll(findnmsg);

                doubleNegativeParts[kakariNo].addAll(doubleNegativeParts[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativeParts[kakariNo].addAll(findnparts);

                doubleNegativePartsIds[kakariNo].addAll(doubleNegativePartsIds[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativePartsIds[kakariNo].addAll(findnpartsids);


                // 係り元の結果を引き継ぐ
                redundantPhaseErrorMsgs[kakariNo].addAll(redundantPhaseErrorMsgs[nowidx]);
                // 現在の文節の結果を追加
                redundantPhaseErrorMsgs[kakariNo].addAll(findrmsg);

                redundantPhaseParts[kakariNo].addAll(redundantPhaseParts[nowidx]);
                // 現在の文節の結果を追加
                redundantPhaseParts[kakariNo].addAll(findrparts);

                redundantPhasePartsIds[kakariNo].addAll(redundantPhasePartsIds[nowidx]);
                // 現在の文節の結果を追加
                redundantPhasePartsIds[kakariNo].addAll(findrpartsids);
            }else{
                // 次の場所をEOS扱い
                nextpartIdx[nowidx] = lastPartNo;

                doubleNegativeErrorMsgs[nowidx].addAll(findnmsg);
                doubleNegativeParts[nowidx].addAll(findnparts);                
                doubleNegativePartsIds[nowidx].addAll(findnpartsids);                

                redundantPhaseErrorMsgs[nowidx].addAll(findrmsg);
                redundantPhaseParts[nowidx].addAll(findrparts);
                redundantPhasePartsIds[nowidx].addAll(findrpartsids);

                // Only kakariNo 0 is skipped by the test above; a part whose head is the last part
                // still records itself as that head's source.
                if(kakariNo > 0){ kakariSrc[kakariNo].add(nowpart); }
            }

            // フェーズ単位で分割
            builder.append(nowword);
            // A phase closes at a phase end or at any word containing a comma, and phasesEndIds
            // keeps the index of the part that closed it, used later to list the parts of each
            // phase.
            if(StringUtility.isPhaseEnd(nowword)){                
                phases.add(builder.toString());
                phasesEndIds.add(nowidx);
                builder.delete(0, builder.length());
            }else{
                int cmpos = StringUtility.indexOfComma(nowword);
                if(cmpos >= 0){
                    phases.add(builder.toString());
                    phasesEndIds.add(nowidx);
                    builder.delete(0, builder.length());
                }
            }

            nowidx++;
        }

        // 一文の情報
        sentencepartsids.add(nowpartsids);
        sentences.add(sbuilder.toString());

        Resource res = Resource.getInstance();

        String cutHeader;
        int headlen;
        
        ArrayList<Integer> allpartsids = new ArrayList<Integer>();
        int partsnum = linedata.getParts().size();
        piter = linedata.getParts().iterator();
        for(int i=0; i<partsnum; i++){
            allpartsids.add(i);
        }

        // Text after the last phase end forms one more phase; its end id is nowidx, which is one
        // past the last part after the loop.
        if(builder.toString().length() > 0){
            phases.add(builder.toString());
            phasesEndIds.add(nowidx);            
        }
        
        System.out.println("   0210 this Sentence has [" + phases.size() + "] PHASES");

        if(doCheck(201)){
            Iterator<String> siter = sentences.iterator();
            Iterator<ArrayList<Integer> > spiter = sentencepartsids.iterator();
            int nowoffset = 0;
            while(siter.hasNext()){
                String nows = siter.next();
                cutHeader = cutMultilinePseudocodeHeader(nows);
                headlen = countPseudocodeHeaderLen(nows, cutHeader);
                ArrayList<Integer> nowids = spiter.next();
                
                // Length is measured without the pseudocode header, while the offset skips the
                // header length, so the target lands on the text that was measured.
                if(cutHeader.length() > sentenceLimit_){
                    currentLineError_.add(201);
                    checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 201, res.getMessage("cardionCheckRes.sentenceLengthOver", String.valueOf(sentenceLimit_)), "");
                    checkResult_.addTarget(cutHeader, lineCounter_, lineOffset_ + nowoffset + headlen);
                    checkResult_.setTreeModel(model, nowids);
                }
                nowoffset += nows.length();
            }
        }

        if(doCheck(202)){
            if(phases.size() > 1){
                int offset = 0;
                Iterator<String> psiter = phases.iterator();
                Iterator<Integer> psiiter = phasesEndIds.iterator();
                while(psiter.hasNext()){
                    String nowphase = psiter.next();
                    cutHeader = cutMultilinePseudocodeHeader(nowphase);
                    headlen = countPseudocodeHeaderLen(nowphase, cutHeader);

                    Integer endid = psiiter.next();
                    
                    if(cutHeader.length() > phaseLimit_){
                        currentLineError_.add(202);                  
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 202, res.getMessage("cardionCheckRes.phaseLengthOver", String.valueOf(phaseLimit_)), "");
                        checkResult_.addTarget(cutHeader, lineCounter_, lineOffset_ + offset + headlen);
                        ArrayList<Integer> partsids = getPartsIds(endid.intValue(), kakariSrc);
                        partsids.add(endid);
                        checkResult_.setTreeModel(model, partsids);
                        // 1文に複数存在があると多重に出力される
                        break;
                    }
                    offset += nowphase.length();
                }
            }
        }

        int erroffset = 0;
        
        for(int i=0;i<partsstr.length;i++){
            int pos = -1;
            cutHeader = cutMultilinePseudocodeHeader(partsstr[i]);
            headlen = countPseudocodeHeaderLen(partsstr[i], cutHeader);            
            
            // 「場合」で終わる条件部
            if((pos = isConditionCasePartEnd(cutHeader)) > 0){
                // pos is where 「場合」 starts, so pos + 2 keeps that word in the target; the length
                // test uses pos, the text before it.
                String targetstr = cutHeader.substring(0, pos + 2);
                if(doCheck(207)){
                    if(pos > conditionCasePartLimit_){
                        currentLineError_.add(207);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 207, res.getMessage("cardionCheckRes.conditionLengthOver", String.valueOf(conditionCasePartLimit_)), "");
                        checkResult_.addTarget(targetstr, lineCounter_, lineOffset_ + erroffset + headlen);
                        ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                        partsids.add(i);
                        checkResult_.setTreeModel(model, partsids);
                    }
                }
                findCasePart_.add(targetstr);
            }
            
            if(debugMode_){
                System.out.println(" No[" + i + "], kakariSrc Num[" + kakariSrc[i].size() + "] for partsstr[" + partsstr[i] + "]"); 
                Iterator<KNPParts> dkiter = kakariSrc[i].iterator();
                while(dkiter.hasNext()){
                    KNPParts nowkakari = dkiter.next();
                    System.out.println("      now parts[" + nowkakari.getWord() + "] id[" + nowkakari.getMyIndex() + "]");
                }
            }

            // 時間の条件部
            if((pos = isConditionTimePartEnd(cutHeader, i, linedata)) > 0){
                int endpos = pos + 2;
                // 「のとき」 is one character longer than the two-character ending taken by default;
                // endpos is then kept within the string.
                if(cutHeader.substring(pos).startsWith("のとき")){
                    endpos = pos + 3;
                }
                if(endpos > cutHeader.length()){
                    endpos = cutHeader.length();
                }
                String targetstr = cutHeader.substring(0, endpos);
                
                if(doCheck(208)){
                    if(pos > conditionTimePartLimit_){
                        currentLineError_.add(208);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 208, res.getMessage("cardionCheckRes.conditionLengthOver", String.valueOf(conditionTimePartLimit_)), "");
                        // Unlike check 207, this offset does not add headlen.
                        checkResult_.addTarget(targetstr, lineCounter_, lineOffset_ + erroffset);
                        ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                        partsids.add(i);
                        checkResult_.setTreeModel(model, partsids);
                    }
                }
                findTimePart_.add(targetstr);
            }
            erroffset += partsstr[i].length();
        }

        ArrayList<String> phaseList = new ArrayList<String>();
        int phasestpos = 0;

        if(doCheck(205)){
            int offsetFromHead = 0;
            for(int di = 0; di<phases.size(); di++){
                String dpstr = phases.get(di);
                
                // A phase whose index is past the per-part arrays gets no particle check but still
                // moves the offset on.
                if(particleNum2.length <= di){
                    offsetFromHead += dpstr.length();
                }else{
                    ArrayList<Integer> partsids = new ArrayList<Integer>();
                    Integer lastpos = phasesEndIds.get(di);
                    // The parts of a phase run from the part after the last phase's end up to and
                    // including this phase's end id.
                    for(int i=phasestpos;i<=lastpos; i++){
                        partsids.add(i);
                    }
                    phasestpos = lastpos + 1;
                    
                    // particleNum2 is indexed by phase, not by part, so this is the particle count
                    // of the whole phase.
                    if(particleNum2[di] > particleLimit_){
                        currentLineError_.add(205);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 104, 205, res.getMessage("cardionCheckRes.toManyParticles"), "");
                        checkResult_.addTarget(dpstr, lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                    }
                    offsetFromHead += dpstr.length();
                }
            }
        }
        int offsetFromHead = 0;
        
        for(int i=0;i<partsstr.length;i++){
            if(partsstr[i].length() > 0){
                phaseList.add(partsstr[i]);

                ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                partsids.add(i);

                if(doCheck(206)){
                    // Any of the three tracked particle runs reaching particleRepeatLimit_ (5 by
                    // default) reports the chain once.
                    if((nokakuNum[i] >= particleRepeatLimit_)||(wokakuNum[i] >= particleRepeatLimit_)||(tariNum[i] >= particleRepeatLimit_)){
                        currentLineError_.add(206);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 104, 206, res.getMessage("cardionCheckRes.frequencedParticle"), "");
                        checkResult_.addTarget(partsstr[i], lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                        
                    }
                }
                
                if(doCheck(203)){
                    if(kakariCount[i] > kakariCountLimit_ - 1){
                        currentLineError_.add(203);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 103, 203, res.getMessage("cardionCheckRes.complexDependency"), "");
                        checkResult_.addTarget(partsstr[i], lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                        findWarnComplex_ = false;
                    }
                }

                if(doCheck(209)){
                    checkSameChartypeLength(partsstr[i], offsetFromHead, linedata, model);
                }

                if(doCheck(210)){
                    Iterator<String> miter = redundantPhaseErrorMsgs[i].iterator();
                    Iterator<String> rpiter = redundantPhaseParts[i].iterator();
                    Iterator<ArrayList<Integer> > rpiditer = redundantPhasePartsIds[i].iterator();
                    // The three lists are filled together for each hit, so they keep the same
                    // length and can be advanced in step.
                    while(miter.hasNext()){
                        currentLineError_.add(210);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 210, miter.next(), "");
                        String target = rpiter.next();
                        // 全体の行の文脈どこから始まるか
                        int pos = origSentence.indexOf(target);
                        checkResult_.addTarget(target, lineCounter_, lineOffset_ + pos);
                        checkResult_.setTreeModel(model, rpiditer.next());
                    }
                }
                
                if(doCheck(211)){
                    Iterator<String> miter = doubleNegativeErrorMsgs[i].iterator();
                    Iterator<String> dpiter = doubleNegativeParts[i].iterator();
                    Iterator<ArrayList<Integer> > dpiditer = doubleNegativePartsIds[i].iterator();
                    while(miter.hasNext()){
                        currentLineError_.add(211);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 211, miter.next(), "");
                        String target = dpiter.next();
                        // 全体の行の文脈どこから始まるか
                        int pos = origSentence.indexOf(target);
                        checkResult_.addTarget(target, lineCounter_, lineOffset_ + pos);
                        checkResult_.setTreeModel(model, dpiditer.next());
                    }
                }                
            }
            offsetFromHead += partsstr[i].length();
        }

        if(doCheck(204)){
            Iterator<KNPParts> keyiter = kakariDistResult.keySet().iterator();
            while(keyiter.hasNext()){
                KNPParts keyparts = keyiter.next();
                KNPParts targetparts = kakariDistResult.get(keyparts);
                boolean isErr = false;
                // partsPhaseMap fills from index 0 with no gaps, so the first empty slot ends the
                // phases. A long dependency is only reported when both parts sit in the same
                // phase.
                for(int i=0;i<partsPhaseMap.length;i++){
                    if(partsPhaseMap[i].size() == 0) break;
                    if((partsPhaseMap[i].contains(keyparts))&&(partsPhaseMap[i].contains(targetparts))){
                        isErr = true;
                    }
                }
                
                if(isErr == false) continue;

                String msg = res.getMessage("cardionCheckRes.longDistanceDependency");
                currentLineError_.add(204);
                checkResult_.addMessage(makeLineNo(lineCounter_), 1, 105, 204, msg, "");
                
                Integer offsetval = partsOffset.get(keyparts);
                int nowoffset = 0;
                // A missing offset falls back to 0, the start of the line.
                if(offsetval != null) nowoffset = offsetval.intValue();
                
                checkResult_.addTarget(keyparts.getWord(), lineCounter_, lineOffset_ + nowoffset);
                
                offsetval = partsOffset.get(targetparts);
                nowoffset = 0;
                if(offsetval != null) nowoffset = offsetval.intValue();
                checkResult_.addTarget(targetparts.getWord(), lineCounter_, lineOffset_ + nowoffset);

                ArrayList<Integer> partsids = new ArrayList<Integer>();
                partsids.add(keyparts.getMyIndex());
                partsids.add(targetparts.getMyIndex());
                checkResult_.setTreeModel(model, partsids);
            }
        }
        
        if(doCheck(212)){
            // through all Phases
            ArrayList<String> nounList = new ArrayList<String>();
            ArrayList<String> duplicateNouns = new ArrayList<String>();
            HashMap<String, ArrayList<Integer> > nounLocations = new HashMap<String, ArrayList<Integer> >();

            ArrayList<String> duplicateMeans = new ArrayList<String>();
            HashMap<String, Integer> meanLocations = new HashMap<String, Integer>();
            
            int offset = 0;

            for(int i=0;i<partsPhaseMap.length;i++){
                // exit condition
                if(partsPhaseMap[i].size() == 0) break;

                int phaselen = 0;
                nounList.clear();
                Iterator<KNPParts> kiter = partsPhaseMap[i].iterator();
                while(kiter.hasNext()){
                    // checkDuplicateNoun returns the length it covered, so offset + phaselen is
                    // where each part begins inside the line.
                    phaselen += checkDuplicateNoun((KNPParts)kiter.next(), offset + phaselen, nounList, duplicateNouns, nounLocations);
                }
                checkDuplicateMeaning(partsPhaseMap[i], offset, duplicateMeans, meanLocations);
                offset += phaselen;
            }
            if(duplicateMeans.size() >0){
                builder = new StringBuilder();                
                Iterator<String> niter = duplicateMeans.iterator();
                while(niter.hasNext()){
                    String nowstr = niter.next();
                    currentLineError_.add(212);
                    checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 212, res.getMessage("cardionCheckRes.duplicateMeanWord", nowstr), "");
                    Integer nowloc = meanLocations.get(nowstr);
                    // nowstr comes from the list, not the map, so a missing entry in meanLocations
                    // would still reach intValue here.
                    if(nowstr != null){
                        // エラー位置
                        checkResult_.addTarget(nowstr, lineCounter_, lineOffset_ + nowloc.intValue());
                    }
                }
            }            
        }        
        
        // Returns the phase strings, including the trailing one if the line does not end on a
        // phase end.
        return phases;
    }

    
    
    
}
