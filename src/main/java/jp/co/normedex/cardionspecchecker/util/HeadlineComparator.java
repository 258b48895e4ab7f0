/*
 * Orders dot-separated number strings level by level, through one lazily created instance from
 * getInstance; a non-numeric part makes the pair equal.
 */
package jp.co.normedex.cardionspecchecker.util;

class HeadlineComparator {
	static HeadlineComparator hcomparator_ = null;
	static HeadlineComparator getInstance(){
		if(hcomparator_ == null) {
			hcomparator_ = new HeadlineComparator();
		}
		return hcomparator_;
	}

	public HeadlineComparator() {
	}

	/**
	 * ドット区切りの数字列の大小を判定する
	 */
	int compare(String a, String b){
		// "2.10" against "2.9": 2 ties, then 10 > 9 returns 1; "1.2" against "1.2.1" ties on both
		// levels and the shorter returns -1.
		String aparts[] = a.split("\\.");
		String bparts[] = b.split("\\.");
		int maxdepth = aparts.length;
		if(bparts.length < maxdepth){
			maxdepth = bparts.length;
		}
		for(int i = 0; i < maxdepth; i++){
			int aval, bval;
			try{
				aval = Integer.parseInt(aparts[i]);
				bval = Integer.parseInt(bparts[i]);
				if(aval < bval){
					//a < b
					return -1;
				} else if (aval > bval){
					//a > b
					return 1;
				}
			}catch(Exception e){
				//数値に変換できない場合は等しいとみなす
				return 0;
			}

		}
		if(aparts.length < bparts.length){
			//a < b
			return -1;
		}else if(aparts.length > bparts.length){
			//a > b
			return 1;
		}else{
			//a = b
			return 0;
		}
	}
}
