/*
 * Shows a three-column grid of entries from MyDescAdapter and handles taps on them through
 * onClick, since the activity itself is the adapter's callback. onCreate inflates the view
 * binding, wires the toolbar's back arrow, builds the grid and registers the result launcher that
 * the entries use to open other screens. onResume swaps in a new adapter each time the screen
 * comes back. The ZJZ entry starts an installed external app when one is found and otherwise opens
 * a web page that carries the stored company id.
 */
package com.ixtalio.zikaipiao.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.ixtalio.zikaipiao.adapter.MyDescAdapter
import com.ixtalio.zikaipiao.databinding.ActivityMyDescBinding
import com.ixtalio.zikaipiao.net.api.ApiFactory
import com.ixtalio.zikaipiao.report.PageReport
import com.ixtalio.zikaipiao.storage.preferences.AccountSharedPreference
import com.ixtalio.zikaipiao.utils.ZError
import com.baidu.mobstat.StatService

class MyDescActivity: AppCompatActivity(), MyDescAdapter.MyDescCallback {

    lateinit var binding: ActivityMyDescBinding

    private lateinit var launcher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyDescBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }

        setupRecyclerView()

        // Registration happens in onCreate because AndroidX only accepts registerForActivityResult
        // before the activity is started, and onClick needs the launcher to already exist.
        launcher = this.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ){

        }
    }

    override fun onResume() {
        super.onResume()
        // This puts a new MyDescAdapter on the list every time the activity resumes, so the grid
        // is rebuilt when the user comes back from a screen opened here.
        setupRecyclerView()
        binding.recycler.adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView(){
        binding.recycler.adapter = MyDescAdapter(this)
        binding.recycler.layoutManager = GridLayoutManager(this, 3)
    }

    override fun onClick(type: MyDescAdapter.BeanType) {
        when(type){
            MyDescAdapter.BeanType.RECORD -> {
                launcher.launch(Intent(this, InvoiceRecordActivity::class.java))
                // The user-info request goes out at the same moment the record screen is launched,
                // and only its success result writes company_info into AccountSharedPreference.
                ApiFactory.subscribeUI(ApiFactory.getUserInfo()){
                    AccountSharedPreference.kCompanyInfo = it.company_info
                }
            }
            MyDescAdapter.BeanType.SETTING -> {
                launcher.launch(Intent(this, SettingActivity::class.java))
            }
            MyDescAdapter.BeanType.ADVICE -> {
                launcher.launch(Intent(this, AdviceActivity::class.java))
            }

            MyDescAdapter.BeanType.ZJZ -> {

                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launcher entry, and in that case the web fallback below is used.
                val intent = packageManager.getLaunchIntentForPackage("com.shooter.financial")
                if (intent != null){
                    StatService.onEvent(ZError.context, "toggle_zjz", "跳转自记账", 1)
                    startActivity(intent)
                }else{
                    // Fallback: a page visit is logged, then the web page is opened with the
                    // stored company id added to its query.
                    PageReport().enterPage("mine_zjz")
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bookkeeping.example/?zkpapp-${AccountSharedPreference.getCompanyId()}")))
                }
            }
        }
    }
}
